/*
 * Base fragment for an MVP view: the view object is injected with setView and returned as the
 * fragment's root, resume, pause and destroy are forwarded to its presenter, and Glide requests
 * follow the fragment's resume and pause. On destroy the view tree's background callbacks are
 * cleared and its children removed.
 */
package com.teltano.loochadroid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltano.mvp.view.IView;

public class BaseFragment<V extends IView> extends Fragment {

    /**
     * Must be called before onCreateView, which returns this object as the root; with no view set
     * the fragment has no UI.
     */
    public void setView(V view) {
        this.view = view;
    }

    protected V view;
    private String tag = getClass().getSimpleName();
    protected boolean viewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // The cast means V implementations must also be View subclasses; the same instance is
        // returned on every call.
        return (View) view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Presenter calls are skipped when no view was injected or it has no presenter.
        if (view != null && view.getPresenter() != null) {
            view.getPresenter().onResume();
        }
        // Glide loads for this fragment resume here and are paused again in onPause.
        com.bumptech.glide.Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null && view.getPresenter() != null) {
            view.getPresenter().onPause();
        }
        com.bumptech.glide.Glide.with(this).pauseRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (view != null && view.getPresenter() != null) {
            view.getPresenter().onDestroy();
        }
        // The same view is handed out again by onCreateView after a destroyed view, so the tree
        // is unhooked only when the fragment itself goes.
        if (view != null) {
            recycleView((View) view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers the hook; subclasses override onUserVisible for work
        // that should run then.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    protected void onUserVisible() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Detaches background callbacks and removes children recursively, skipping adapter-backed views
    private void recycleView(View view) {
        // Clearing the callback stops the background drawable from keeping a reference to this
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Adapter-backed views are not emptied because adapters own their children, and
        // removeAllViews on an AdapterView throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView) &&!(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
