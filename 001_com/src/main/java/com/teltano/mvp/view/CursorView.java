package com.teltano.mvp.view;

/**
 * A list view fed page by page; E is the data of one load (a Cursor or a list).
 */
public interface CursorView<E> extends ListLoadingView {

    /**
     * @param isLoadMore false for a refresh, which replaces the shown data; true for a further page
     */
    void showCursor(E data, boolean isLoadMore);
}
