/*
 * Adds a single string-taking call to a presenter whose view must be IViewDataLoading.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface StringLoadingPresenter<V extends IViewDataLoading> extends BaseViewPresenter<V> {
    public void showMessage(String message);
}
