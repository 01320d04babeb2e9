/*
 * Holds a context and a view, and passes each Android lifecycle callback to its own view when that
 * view is a LifecycleView, then to every sub-presenter in the set. onStart calls initUIData only
 * on the first start, and onDestroy arms that again. It keeps one ContentObserver per registered
 * Uri and routes changes to onContentChange. It also builds one ProgressDialog on first use, which
 * every showInteractingProgressDialog overload shares. Sub-presenters sit in a HashSet, so the
 * order in which they are called is not fixed.
 */
package com.teltano.mvp.presenter.content;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.mvp.view.LifecycleView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings(value = {"rawtypes"})
public class BasePresenter<C extends Context, V extends IView> implements IPresenter<C, V>, Serializable {
    @Deprecated
    private C context;

    @Deprecated
    private V view;

    // Built once by getInteractingDialog and reused; a style passed on later calls is ignored
    // because setProgressStyle runs only on creation.
    private ProgressDialog loadingDialog;

    // True until the first onStart; onDestroy sets it back so a later onStart runs initUIData
    // again.
    @Deprecated
    private boolean firstEnter = true;

    private String TAG_NAME = getClass().getSimpleName();

    // Adding the same presenter twice keeps one entry.
    @Deprecated
    protected Set<IPresenter> subPresenters = new HashSet<IPresenter>();

    // One observer per Uri; the key check in registerContentObserver prevents a second
    // registration for the same Uri.
    @Deprecated
    private HashMap<Uri, ContentChangeObserver> observerMap = new HashMap<Uri, ContentChangeObserver>();


    @Override
    public C getContext() {
        return context;
    }

    @Override
    public void setContext(C context) {
        this.context = context;
    }


    @Override
    public V getView() {
        return view;
    }

    @Override
    public void setView(V view) {
        this.view = view;
    }

    /**
     * The method notify the sub-presenters to handle the onActivityResult mehtod.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Entries are never null because addSubPresenter rejects null. Each sub-presenter handles
        // the result, then its own view gets it if that view is a LifecycleView; this presenter's
        // own view is not called here.
        for (IPresenter subPresenter : subPresenters) {
            subPresenter.onActivityResult(requestCode, resultCode, data);
            IView subView = subPresenter.getView();
            if (subView != null) {
                if (subView instanceof LifecycleView) {
                    ((LifecycleView) subView).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void addSubPresenter(IPresenter p) {
        if (p != null) {
            subPresenters.add(p);
        }
    }

    @Override
    public boolean removeSubPresenter(IPresenter p) {
        return subPresenters.remove(p);
    }

    @Override
    public void removeAllSubPresenter() {
        subPresenters.clear();
    }

    @Override
    public void initUIData() {
    }

    @Override
    public void reInitUIData() {
        // Each sub-presenter gets initUIData and then its own reInitUIData, so the refresh runs
        // down the whole tree of sub-presenters; this presenter's own initUIData is not rerun.
        for (IPresenter mPresenter : subPresenters) {
            mPresenter.initUIData();
            mPresenter.reInitUIData();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }


    @Override
    public void onStart() {
        // initUIData runs before onInnerStart and before the view and sub-presenters start, so
        // those can rely on the data being set up.
        if (firstEnter) {
            firstEnter = false;
            initUIData();
        }
        onInnerStart();
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onStart();
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onStart();
            }
        }
    }

    // Hook for subclasses, called on every start after the one-time initUIData.
    public void onInnerStart() {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onPostCreate(savedInstanceState);
            }
        }
    }

    @Override
    public void onStop() {
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onStop();
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onStop();
            }
        }
    }

    @Override
    public void onResume() {
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onResume();
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onResume();
            }
        }

    }

    @Override
    public void onPause() {
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onPause();
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onPause();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Observers are removed first, which needs the context; then the first-start flag is
        // reset, the view and sub-presenters are destroyed, and the set is emptied so they are not
        // reached again.
        unregisterAllContentObservers();
        firstEnter = true;
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onDestroy();
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onDestroy();
            }
        }
        removeAllSubPresenter();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onSaveInstanceState(outState);
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        V curView = getView();
        if (curView != null && curView instanceof LifecycleView) {
            ((LifecycleView) curView).onRestoreInstanceState(outState);
        }
        for (IPresenter subPresenter : subPresenters) {
            if (subPresenter != null) {
                subPresenter.onRestoreInstanceState(outState);
            }
        }
    }

    // Registers with notifyForDescendants false, so only changes to this exact Uri reach
    // onContentChange, and a repeat call for the same Uri does nothing. Each observer gets a
    // Handler on the calling thread, so onChange runs on that thread's looper.
    protected void registerContentObserver(Uri uri) {
        if (!observerMap.containsKey(uri)) {
            ContentChangeObserver observer = new ContentChangeObserver(new Handler(), this);
            observer.setUri(uri);
            observerMap.put(uri, observer);
            getContext().getContentResolver().registerContentObserver(uri, false, observer);
        }
    }

    protected void unregisterContentObserver(Uri uri) {
        if (observerMap.containsKey(uri)) {
            ContentChangeObserver temp = observerMap.get(uri);
            getContext().getContentResolver().unregisterContentObserver(temp);
            observerMap.remove(uri);
        }
    }

    protected void unregisterAllContentObservers() {
        // The resolver is fetched before the loop, so a context is needed even when no observer is
        // registered; the map is emptied after all are unregistered.
        Collection<ContentChangeObserver> values = observerMap.values();
        ContentResolver contentResolver = getContext().getContentResolver();
        for (ContentChangeObserver temp : values) {
            contentResolver.unregisterContentObserver(temp);
        }
        observerMap.clear();
    }

    protected void onContentChange(Uri uri) {
    }

    // On first use the dialog gets a maximum of 100 for progress values, can be cancelled with
    // back but not by a touch outside, and calls onInteractingDialogCancelled when cancelled.
    private ProgressDialog getInteractingDialog(int style) {
        if (this.loadingDialog == null) {
            AppDelegate curApp = AppDelegate.getInstance();
            this.loadingDialog = curApp.createProgressDialog(getContext());
            this.loadingDialog.setProgressStyle(style);
            this.loadingDialog.setMax(100);
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onInteractingDialogCancelled();
                }
            });
        }
        return this.loadingDialog;
    }

    // Each call updates the cancelable flag and message and calls show only if the dialog is not
    // already showing, so repeated calls just change the text.
    public void showInteractingProgressDialog(String msg, int style, boolean isCancelable) {
        ProgressDialog dlg = this.getInteractingDialog(style);

        dlg.setCancelable(isCancelable);

        dlg.setMessage(msg);

        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    public void showInteractingProgressDialog(int msgID, int style) {
        String msg = getContext().getString(msgID);
        this.showInteractingProgressDialog(msg, style, true);
    }

    // Overloads without a style use STYLE_SPINNER, and those without a cancel flag pass true; only
    // the first call's style takes effect.
    public void showInteractingProgressDialog(String msg, boolean isCancelable) {
        this.showInteractingProgressDialog(msg, ProgressDialog.STYLE_SPINNER, isCancelable);
    }

    public void showInteractingProgressDialog(int msgID) {
        String msg = getContext().getString(msgID);
        this.showInteractingProgressDialog(msg, true);
    }

    public void updateInteractingProgressDialogProgress(int progress) {
        // Does nothing until the dialog has been created by a show call.
        if (this.loadingDialog != null)
            this.loadingDialog.setProgress(progress);
    }

    public void updateInteractingProgressDialogMessage(String msg) {
        if (this.loadingDialog != null)
            this.loadingDialog.setMessage(msg);
    }

    public void updateInteractingProgressDialogMessage(int msgID) {
        String msg = getContext().getString(msgID);
        updateInteractingProgressDialogMessage(msg);
    }

    public void setInteractingProgressDialogCancelable(boolean cancelable) {
        if (this.loadingDialog != null) {
            this.loadingDialog.setCancelable(cancelable);
        }
    }

    public void dismissInteractingProgressDialog() {
        // Dismiss keeps the dialog object, so the next show reuses it with the style it was
        // created with.
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
    }

    protected void onInteractingDialogCancelled() {
    }

    @Override
    public boolean onBackPressed() {
        boolean isBackPressed = false;
        V curView = getView();
        // The view gets the first chance; if it does not consume the press, sub-presenters are
        // asked in turn and the first to return true ends the loop.
        if (curView != null && curView instanceof LifecycleView) {
            isBackPressed = ((LifecycleView) curView).onBackPressed();
        }

        if (!isBackPressed) {
            for (IPresenter subPresenter : subPresenters) {
                isBackPressed = subPresenter.onBackPressed();
                if (isBackPressed) {
                    break;
                }
            }
        }
        return isBackPressed;
    }

    // The weak reference lets a registered observer outlive the presenter without keeping it in
    // memory; once the presenter is collected, changes are ignored.
    static class ContentChangeObserver extends ContentObserver {
        private WeakReference<BasePresenter> presenterRef;
        private Uri uri;

        public ContentChangeObserver(Handler handler, BasePresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<BasePresenter>(presenter);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BasePresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.onContentChange(uri);
            }
        }

        /**
         * Set right after construction in registerContentObserver; onChange reports this stored
         * Uri to the presenter.
         */
        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

}
