/*
 * Declares a presenter tied to a FragmentActivity that receives the EntityWrapper of Void from a
 * finished support Loader, along with an int error code and a relogin flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface LoadResultPresenter<V extends IView> extends IPresenter<android.support.v4.app.FragmentActivity,V> {
    void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result, int errorCode, boolean needRelogin);
}
