/*
 * Declares a presenter for a data-loading view that selects an entry by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface SelectionPresenter<V extends IViewDataLoading> extends ViewBoundPresenter<V> {
    void selectIndex(int index);
}
