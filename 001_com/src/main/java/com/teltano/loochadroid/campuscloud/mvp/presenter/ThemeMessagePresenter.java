/*
 * Presenter contract for a ListLoadingView that receives a loading flag and a View for the bottom
 * area.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ThemeMessagePresenter<V extends ListLoadingView> extends BasePresenter<V> {

	void setLoading(boolean loading);
	void setBottomView(View  bottomView);
}
