/*
 * Adds one int setter to BaseViewPresenter for any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IntListPresenter<V extends IView> extends BaseViewPresenter<V> {

    public void setIndex(int pageIndex);
}
