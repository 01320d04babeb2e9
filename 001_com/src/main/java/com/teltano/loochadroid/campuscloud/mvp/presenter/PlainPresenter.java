/*
 * Declares a BasePresenter for a view V that adds no calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface PlainPresenter<V extends IView> extends BasePresenter<V> {
}
