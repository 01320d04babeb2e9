/*
 * Presenter contract over context type C and view type V that receives the result when a
 * support-library Loader finishes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface LoaderPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

	/**
	 * Void as the wrapper's type argument means the data carries no typed entity.
	 */
	void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data);
}
