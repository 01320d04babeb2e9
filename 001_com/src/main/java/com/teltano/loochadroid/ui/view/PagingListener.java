package com.teltano.loochadroid.ui.view;

/**
 * A paged list inside a LazyScrollView: it is told when a page of data arrived and when its data
 * changed, and it follows the scrolling under its own names. The scroll view's events reach them
 * through the defaults below; onScrollChanged keeps its name, since the implementing view must
 * make View's own method public for it.
 */
public interface PagingListener extends ScrollListener {
    void onDataLoaded(Object data, boolean next);

    void onDataChanged();

    /** The bottom was reached: show a held-back page and ask for the next one. */
    void onLoadPending();

    /** The top was reached. */
    void onEmptyData();

    /** A scroll stop past the loaded content. */
    void onFinishRefresh();

    /** A check away from both ends. */
    void onResumeLoad();

    void resumeDownloads();

    void pauseDownloads();

    @Override
    default void onScrollStart() {
        pauseDownloads();
    }

    @Override
    default void onScrollStopped() {
        resumeDownloads();
    }

    @Override
    default void onReachTop() {
        onEmptyData();
    }

    @Override
    default void onReachBottom() {
        onLoadPending();
    }

    @Override
    default void onLoadMore() {
        onFinishRefresh();
    }

    @Override
    default void onIdle() {
        onResumeLoad();
    }
}
