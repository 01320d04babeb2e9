package com.teltano.mvp.view;

/**
 * A list that shows the loading states of its data.
 */
public interface ListDataView extends ListLoadingView {
}
