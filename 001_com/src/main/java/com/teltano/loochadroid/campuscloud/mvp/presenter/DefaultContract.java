/*
 * Data-loading presenter contract that only restricts the view type to IViewDataLoading.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface DefaultContract<V extends IViewDataLoading> extends DataLoadingPresenter<V> {
}
