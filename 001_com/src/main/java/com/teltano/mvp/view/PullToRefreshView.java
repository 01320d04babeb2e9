package com.teltano.mvp.view;

/**
 * A pull-to-refresh list screen: the presenter tells it when a refresh or a further page is done
 * and when there is nothing more to load.
 */
public interface PullToRefreshView extends IViewDataLoading {

    void onLoadStart();

    void onRefreshCompleted();

    void onLoadCompleted();

    void showNoMoreData(String message);

    void clearNoMoreData();
}
