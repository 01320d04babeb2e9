/*
 * View-bound presenter that receives the result of a support-library Loader whose EntityWrapper
 * carries an Integer, together with that loader.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IntegerLoadPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void onIntegerLoaded(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> result);
}
