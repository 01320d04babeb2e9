/*
 * Fixes IPresenter's first type argument to FragmentActivity and adds delivery of a Loader result
 * typed EntityWrapper<Void>.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface VoidLoaderPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
    /**
     * Declared without the public keyword, but interface methods are implicitly public, so its
     * access matches the other presenters.
     */
    void deliverResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> voidEntityWrapper);
}
