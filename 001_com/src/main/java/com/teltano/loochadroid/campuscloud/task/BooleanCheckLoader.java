/*
 * Asks the TelecomWifiPresenter registered in MvpMappingRegistry whether the wifi is online, off
 * the main thread, and hands the Boolean outcome to a BooleanResultPresenter. A caller can attach
 * any object with setExtra before the load, and it is passed back untouched alongside the result.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class BooleanCheckLoader extends HTTPDataLoader {

    /**
     * Caller-supplied value that is echoed to onBooleanLoaded with the result; it is null if
     * setExtra was never called.
     */
    private Object extra;

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return queryCheck();
    }

    public BooleanCheckLoader(Context context, BooleanResultPresenter presenter) {
        super(context, presenter);
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        // Delivery is skipped when no presenter is attached, and the base onLoadFinished is not
        // called here.
        if (this.getPresenter() != null) {
            BooleanResultPresenter presenter = ((BooleanResultPresenter) this.getPresenter());
            presenter.onBooleanLoaded(loader, result, extra);
        }
    }

    public Boolean queryCheck() throws ConnectException, HttpException, HttpRequestStatusException {
        TelecomWifiPresenter presenter = MvpMappingRegistry.get(TelecomWifiPresenter.class);
        return presenter.isWifiOnline();
    }
}
