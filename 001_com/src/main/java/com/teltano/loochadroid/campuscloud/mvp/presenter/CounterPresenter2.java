/*
 * Exposes an int count through a getter and setter pair on a BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface CounterPresenter2<V extends IView> extends BaseViewPresenter<V> {
    public int getCount();
    public void setCount(int count);
}
