package com.teltano.loochadroid.ui.view;

/**
 * Follows the scrolling of a LazyScrollView under the waterfall's own names; the scroll view's
 * events reach them through the defaults below; onScrollChanged keeps its name, since the
 * implementing view must make View's own method public for it.
 */
public interface ScrollStateListener extends ScrollListener {
    void onBottomReached();

    void onTopReached();

    /** A check away from both ends. */
    void onMiddleReached();

    /** A scroll stop past the loaded content. */
    void onScroll();

    void resumeVideos();

    void pauseVideos();

    @Override
    default void onScrollStart() {
        pauseVideos();
    }

    @Override
    default void onScrollStopped() {
        resumeVideos();
    }

    @Override
    default void onReachTop() {
        onTopReached();
    }

    @Override
    default void onReachBottom() {
        onBottomReached();
    }

    @Override
    default void onLoadMore() {
        onScroll();
    }

    @Override
    default void onIdle() {
        onMiddleReached();
    }
}
