package com.teltano.loochadroid.ui.view;

/**
 * A paged list that is told when a page of data arrived and when its data changed.
 */
public interface PagingListener {
    void onDataLoaded(Object data, boolean next);

    void onDataChanged();
}
