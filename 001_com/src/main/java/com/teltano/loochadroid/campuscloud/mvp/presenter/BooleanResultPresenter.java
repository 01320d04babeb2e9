/*
 * Declares a presenter tied to a FragmentActivity that receives the EntityWrapper of Boolean from
 * a finished support Loader, along with that loader and an untyped Object tag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface BooleanResultPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result, Object checkTag);
}
