/*
 * Declares a presenter tied to a FragmentActivity that receives a finished support Loader together
 * with its EntityWrapper of Void result.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface VoidResultPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    void onVoidResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result);
}
