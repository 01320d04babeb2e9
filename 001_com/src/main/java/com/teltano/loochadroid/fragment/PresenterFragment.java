package com.teltano.loochadroid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.mvp.view.IView;

/**
 * Fragment whose content is the view given to setContentView (in onCreate). When that view is an
 * IView it is kept as presenterView, and its presenter follows the fragment's resume, pause and
 * destroy; subclasses start and stop it themselves. onTabVisible runs each time the pager shows or
 * hides the fragment.
 */
public class PresenterFragment extends Fragment {

    protected IView presenterView;
    protected boolean visibleToUser;
    private View contentView;

    public void setContentView(View view) {
        contentView = view;
        presenterView = view instanceof IView ? (IView) view : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager may create the view again for the same fragment: the old parent lets go first.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenterView != null && presenterView.getPresenter() != null) {
            presenterView.getPresenter().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenterView != null && presenterView.getPresenter() != null) {
            presenterView.getPresenter().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenterView != null && presenterView.getPresenter() != null) {
            presenterView.getPresenter().onDestroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        onTabVisible();
    }

    protected void onTabVisible() {
    }
}
