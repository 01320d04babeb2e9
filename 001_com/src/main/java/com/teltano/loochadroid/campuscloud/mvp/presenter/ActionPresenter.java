/*
 * View-bound presenter contract with three argument-less controls, start, stop and reset, none
 * returning a value.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ActionPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void start();
    public void stop();
    public void reset();
}
