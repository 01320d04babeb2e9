package com.teltano.loochadroid.photoedit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

/**
 * Base of the photo-edit plug-in's screens. When the plug-in host runs a screen through its proxy
 * activity, {@code that} is the proxy; a screen started on its own (as here: the host starts the
 * plug-in's activities as the app's own) is its own proxy. The presenter gets this activity as
 * both context and view and follows its lifecycle.
 */
public class DLActFragmentBaseForPhotoEditor<P extends IPresenter> extends FragmentActivity implements IView {

    protected FragmentActivity that = this;

    private P presenter;

    public FragmentActivity getProxyActivity() {
        return that;
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
        presenter.setContext(this);
        presenter.setView(this);
    }

    public int startPluginActivity(DLIntent intent) {
        return startPluginActivityForResult(intent, -1);
    }

    public int startPluginActivityForResult(DLIntent intent, int requestCode) {
        return DLPluginManager.getInstance(that).startPluginActivityForResult(that, intent, requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (presenter != null) {
            presenter.onNewIntent(intent);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (presenter != null) {
            presenter.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        // the presenter may consume the back press
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
