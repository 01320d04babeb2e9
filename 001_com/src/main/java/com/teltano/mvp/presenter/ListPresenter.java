package com.teltano.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * A presenter of a paged list in the hosting activity.
 */
public interface ListPresenter<V extends IView> extends BasePresenter<V> {

    /**
     * Called when a load brought no data.
     */
    void onRefreshCompleted();
}
