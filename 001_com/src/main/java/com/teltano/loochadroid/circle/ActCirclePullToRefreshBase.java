package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.mvp.presenter.GenericPresenter;
import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Base of the circle list screens: the body is the layout of getLayoutId, whose pull-to-refresh
 * view (createRefreshView) asks the presenter to refresh on a pull from the start and for the
 * next page on a pull from the end. The presenter's loading states end the refresh.
 *
 * @param <V> the refreshable view inside the pull-to-refresh view
 */
public abstract class ActCirclePullToRefreshBase<P extends GenericPresenter<? extends Context, ? extends IViewDataLoading>, V extends View>
        extends ActSlidingBase<P> implements PullToRefreshBase.OnRefreshListener2<V>, ListLoadingView {

    protected PullToRefreshBase<V> pullRefreshView;
    private boolean autoRefresh = true;

    /** The pull directions the list answers to. */
    protected abstract PullToRefreshBase.Mode getPullMode();

    /** Finds the pull-to-refresh view in the body (and sets up its list). */
    protected abstract PullToRefreshBase<V> createRefreshView();

    /** The body layout. */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(getLayoutId());
        pullRefreshView = createRefreshView();
        if (pullRefreshView != null) {
            pullRefreshView.setMode(getPullMode());
            pullRefreshView.setOnRefreshListener(this);
        }
    }

    /** With auto refresh off the list starts without the refreshing header. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Loads the first page, showing the refreshing header when auto refresh is on. */
    public void loadData() {
        if (autoRefresh && pullRefreshView != null) {
            pullRefreshView.setRefreshing();
        }
        if (getPresenter() != null) {
            getPresenter().refreshData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
        getPresenter().refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
        getPresenter().loadMoreData();
    }

    private void completeRefresh() {
        if (pullRefreshView != null && pullRefreshView.isRefreshing()) {
            pullRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void dismissDataLoadingView() {
        super.dismissDataLoadingView();
        completeRefresh();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
        completeRefresh();
    }

    @Override
    public void showRetry() {
        completeRefresh();
    }

    @Override
    public void showMessage(String info) {
        completeRefresh();
    }
}
