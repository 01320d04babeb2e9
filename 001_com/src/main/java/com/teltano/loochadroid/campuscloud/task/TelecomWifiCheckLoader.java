/*
 * Runs checkTelecomWifi on the TelecomWifiPresenter from MvpMappingRegistry in the background. It
 * hands the TelecomWifiChkResult to a WifiCheckPresenter together with the extra field.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WifiCheckPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class TelecomWifiCheckLoader extends HTTPDataLoader {

    private Object extra;

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return queryWifiCheck();
    }

    public TelecomWifiCheckLoader(Context context, WifiCheckPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        // The base onLoadFinished is not called here, and the result goes straight to the
        // presenter.
        WifiCheckPresenter presenter = ((WifiCheckPresenter) this.getPresenter());
        presenter.onWifiCheckLoaded(loader, result, extra);
    }

    public TelecomWifiChkResult queryWifiCheck() throws ConnectException, HttpException, HttpRequestStatusException {
        TelecomWifiPresenter presenter = MvpMappingRegistry.get(TelecomWifiPresenter.class);
        return presenter.checkTelecomWifi();
    }
}
