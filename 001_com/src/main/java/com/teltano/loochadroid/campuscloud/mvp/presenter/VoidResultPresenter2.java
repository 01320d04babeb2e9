/*
 * View-bound presenter that receives a Void-typed loader result together with a string key and a
 * success flag, both passed separately from the wrapper.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface VoidResultPresenter2<V extends IView> extends BaseViewPresenter<V> {
    void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result, String key, boolean success);
}
