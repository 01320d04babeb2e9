/*
 * Adds setPageIndex(int), which has the same shape as IntListPresenter's setIndex.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IntPagePresenter<V extends IView> extends BaseViewPresenter<V> {

    public void setPageIndex(int pageIndex);
}
