/*
 * Adds a single string-taking load call to a presenter whose view must be IViewDataLoading.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LoadingStringPresenter<V extends IViewDataLoading> extends BaseViewPresenter<V> {
    public void loadByName(String s);
}
