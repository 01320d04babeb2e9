/*
 * Presenter for a list-loading view with two argument-less commands, enable and disable.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ToggleablePresenter2<V extends ListLoadingView> extends BasePresenter<V> {
    public void enable();
    public void disable();
}
