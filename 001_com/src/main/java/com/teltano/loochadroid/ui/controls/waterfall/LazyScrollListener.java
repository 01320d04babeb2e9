package com.teltano.loochadroid.ui.controls.waterfall;

/**
 * Scroll events of a LazyScrollView.
 */
public interface LazyScrollListener {
    /** A fast scroll reached the bottom of the content. */
    void onReachBottom();

    /** A fast scroll reached the top. */
    void onScrollTop();

    /** Any other scroll step. */
    void onScrolling();

    void notifyScrollChanged(int x, int y, int oldx, int oldy);

    /** Two polls in a row read the same scroll position. */
    void onScrollStopped();
}
