/*
 * Adds a single int tab position setter to BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IndexPresenter3<V extends IView> extends BaseViewPresenter<V> {

    public void setTab(int position);

}
