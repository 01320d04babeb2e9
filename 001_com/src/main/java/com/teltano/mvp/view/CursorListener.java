package com.teltano.mvp.view;

/**
 * A pull-to-refresh list that gets its data page by page.
 */
public interface CursorListener<E> extends PullToRefreshView {

    /**
     * @param isLoadMore false for a refresh, true for a further page
     */
    void onDataLoaded(E data, boolean isLoadMore);
}
