package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * A presenter of paged data: a refresh loads the first page, loadMoreData the next one.
 */
public interface GenericPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    void refreshData();

    void loadMoreData();
}
