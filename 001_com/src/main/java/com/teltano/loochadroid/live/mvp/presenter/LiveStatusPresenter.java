/*
 * Contract of two calls; LiveStatusPresenterImpl runs each through its own HTTP loader.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LiveStatusPresenter<V extends IViewDataLoading> extends IViewPresenter<V> {

    void cancelLive();

    void startLive();
}
