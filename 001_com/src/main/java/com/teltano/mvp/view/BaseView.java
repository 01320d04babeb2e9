package com.teltano.mvp.view;

/**
 * A list page that shows the loading states of its data.
 */
public interface BaseView extends ListLoadingView {
}
