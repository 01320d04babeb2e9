/*
 * Declares a presenter tied to a FragmentActivity that receives a finished support Loader and its
 * EntityWrapper of TelecomWifiChkResult, plus an untyped Object tag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface WifiCheckPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    void onWifiCheckLoaded(Loader<EntityWrapper<TelecomWifiChkResult>> loader, EntityWrapper<TelecomWifiChkResult> result, Object checkTag);
}
