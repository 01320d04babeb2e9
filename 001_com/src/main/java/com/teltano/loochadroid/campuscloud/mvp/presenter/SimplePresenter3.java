/*
 * Adds a single no-argument refresh call to BaseViewPresenter for any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface SimplePresenter3<V extends IView> extends BaseViewPresenter<V> {

    public void refresh();

}
