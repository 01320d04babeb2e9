/*
 * Presenter bound to a FragmentActivity that receives a support-library Loader whose EntityWrapper
 * is typed Void, so the wrapper carries no payload value.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface VoidLoadPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
    void onVoidLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
}
