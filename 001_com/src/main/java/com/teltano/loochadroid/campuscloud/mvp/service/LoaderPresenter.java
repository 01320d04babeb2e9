/*
 * Extends IPresenter with the context type fixed to the support FragmentActivity, adding a data
 * request and a load-finished callback that work on EntityWrapper<Void>.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface LoaderPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    /**
     * clz picks an EntityProcessor subtype by its Class object, so the processor is chosen at run
     * time.
     */
    public void requestData(String code, boolean more, Class<? extends EntityProcessor> clz);
    /**
     * With Void as the type argument, any value the wrapper carries of that type can only be null.
     */
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data);
}
