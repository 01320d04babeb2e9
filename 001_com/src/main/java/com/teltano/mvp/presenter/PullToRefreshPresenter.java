package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter behind a pull-to-refresh list: a pull down refreshes, a pull up loads more.
 */
public interface PullToRefreshPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {

    void refresh();

    void loadMore();
}
