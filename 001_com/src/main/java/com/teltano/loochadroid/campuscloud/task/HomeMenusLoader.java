/*
 * Fetches home menus through HomeMenuProcessor in the background. When the result is empty and the
 * caller set need_flag, it fires a content-change notification on the home-menu query URI so that
 * observers of that URI are told. After delivery, onLoadFinished has the BasePresenter2 destroy
 * this loader by its id.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.HomeMenus;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class HomeMenusLoader extends HTTPDataLoader {
    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return queryHomeMenus();
    }

    public HomeMenusLoader(Context context, BasePresenter2 presenter) {
        super(context, presenter,false);
    }

    public HomeMenus queryHomeMenus() throws ConnectException, HttpException, HttpRequestStatusException {
        HomeMenus menus = ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        Bundle bundle = getBundleArgs();
        // A missing bundle counts as need_flag false.
        boolean isUseCache = bundle != null ? bundle.getBoolean("need_flag"):false;
        // Any of three cases counts as empty: a null HomeMenus, a null menus list, or an empty
        // list. With need_flag false, none of them sends the notification.
        if((menus == null || menus.menus == null || menus.menus.isEmpty()) && isUseCache){
            LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.homeMenuQueryUri,null);
        }
        return menus;
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        // Base delivery runs first, and the loader is destroyed only after it.
        super.onLoadFinished(loader, result);
        ((BasePresenter2)this.getPresenter()).destroyLoader(loader.getId());
    }
}
