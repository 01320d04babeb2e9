/*
 * Adds no methods; only restricts IViewPresenter to IViewDataLoading views.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LiveBasePresenter<V extends IViewDataLoading> extends IViewPresenter<V> {
}
