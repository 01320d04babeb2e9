package com.teltano.loochadroid.ui.view;

/**
 * Follows the scrolling of a LazyScrollView: its moves, its ends and its stops.
 */
public interface ScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);

    void onScrollStart();

    void onScrollStopped();

    void onReachTop();

    void onReachBottom();

    void onLoadMore();

    void onIdle();
}
