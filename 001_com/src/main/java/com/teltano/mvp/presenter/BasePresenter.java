package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.view.IView;

import java.net.ConnectException;

/**
 * A presenter in the hosting activity that loads its data from the network, page by page: the
 * loader runs doNetDataLoadingTask off the main thread and hands the result to
 * onNetDataLoadFinished.
 */
public interface BasePresenter<V extends IView> extends GenericPresenter<FragmentActivity, V> {

    /**
     * Names the page a presenter's host shows, for the statistics.
     */
    interface PresenterListener {
        String getPageName();
    }

    /**
     * Runs on a loader thread.
     *
     * @return the entity handed to onNetDataLoadFinished
     */
    Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Runs on the main thread with the wrapped result of doNetDataLoadingTask.
     */
    void onNetDataLoadFinished(EntityWrapper<Object> data);
}
