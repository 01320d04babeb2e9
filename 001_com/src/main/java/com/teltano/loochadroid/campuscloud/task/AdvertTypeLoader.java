/*
 * Runs a key-based sync in the background for the key passed in the loader's argument bundle under
 * "get_advert_type". doHTTPDataLoadingTask delegates to saveAdvertType, which hands the key to the
 * SyncKeyProcessor obtained from ProcessorFactory. It produces no payload, and completion is left
 * to the HTTPDataLoader base class.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SyncKeyProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class AdvertTypeLoader extends HTTPDataLoader {
    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return saveAdvertType();
    }

    public AdvertTypeLoader(Context context, FragmentPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Returns null on success, and a network or HTTP failure surfaces as one of the declared
     * exceptions instead. The argument bundle is dereferenced without a check, so the loader must
     * be started with arguments.
     */
    public Void saveAdvertType() throws ConnectException, HttpException, HttpRequestStatusException {
        String strAdvertType = getBundleArgs().getString("get_advert_type");
        ProcessorFactory.getProcessor(SyncKeyProcessor.class).syncByKey(strAdvertType);
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        super.onLoadFinished(loader, result);
    }
}
