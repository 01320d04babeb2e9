/*
 * Data-loading presenter contract for an IViewDataLoading that is also given an Android View
 * through bindView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface SmallClassifyContract<V extends IViewDataLoading> extends DataLoadingPresenter<V> {
	void bindView(View view);
}
