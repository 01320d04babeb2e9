/*
 * Adds one int state setter to BaseViewPresenter, with no range declared.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IntActionPresenter<V extends IView> extends BaseViewPresenter<V> {

    public void setState(int state);
}
