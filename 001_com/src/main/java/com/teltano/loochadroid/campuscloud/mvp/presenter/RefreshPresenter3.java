/*
 * Adds one no-argument refresh call to ShareInfoPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

public interface RefreshPresenter3<V extends IView> extends ShareInfoPresenter<V> {
    public void refreshAll();
}
