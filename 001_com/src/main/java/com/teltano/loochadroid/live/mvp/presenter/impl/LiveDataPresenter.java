/*
 * Presenter for list-loading views built on the base list presenter. Its network loading step
 * returns null, and the load-finished callback passes the wrapper on to the base class without
 * adding anything.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.mvp.view.ListLoadingView;

import java.net.ConnectException;

public class LiveDataPresenter<V extends ListLoadingView> extends ListDataPresenter<V> {

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);

    }
}
