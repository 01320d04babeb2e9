/*
 * Receives the result of a support-library Loader typed EntityWrapper<Void>. Because the type
 * argument is Void, the contract declares no typed payload.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public  interface LoaderResultPresenter<V extends IViewDataLoading> extends BaseViewPresenter<V> {

    /**
     * Passes both the Loader and its EntityWrapper result, so an implementation can tell which
     * loader delivered.
     */
    public void deliverLoadResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper);
}
