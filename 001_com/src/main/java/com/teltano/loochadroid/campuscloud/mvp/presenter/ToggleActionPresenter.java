/*
 * Adds paired no-argument enter and exit calls to BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ToggleActionPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void enter();
    public void exit();
}
