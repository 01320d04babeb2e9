/*
 * Data-loading presenter contract that adds an explicit load call for any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface LoadablePresenter<V extends IView> extends DataLoadingPresenter<V> {
    void load();
}
