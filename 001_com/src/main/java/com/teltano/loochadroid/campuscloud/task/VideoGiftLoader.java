/*
 * Fetches the video gift list through LiveGiftApi in the background for a LiveRoomPresenter. On
 * completion the base handling runs, then the presenter destroys this loader by id, and only then
 * receives the result.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveGiftApi;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveRoomPresenter;
import com.teltano.loochadroid.live.model.server.VideoGiftList;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class VideoGiftLoader extends HTTPDataLoader {
    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return queryVideoGiftList();
    }

    public VideoGiftLoader(Context context, LiveRoomPresenter presenter) {
        super(context, presenter);
    }

    public VideoGiftList queryVideoGiftList() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(LiveGiftApi.class).getGiftList();
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        // The order is base delivery, then destroyLoader, then onGiftListLoaded. The result object
        // is still handed over after the loader has been destroyed.
        super.onLoadFinished(loader, result);
        ((LiveRoomPresenter)this.getPresenter()).destroyLoader(loader.getId());
        ((LiveRoomPresenter)this.getPresenter()).onGiftListLoaded(loader, result);
    }
}
