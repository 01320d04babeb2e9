/*
 * Adds a single no-argument list refresh call to BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface SimpleActionPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void refreshList();
}
