package com.teltano.loochadroid.tasks;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

/**
 * The network loader of a BasePresenter: runs the presenter's doNetDataLoadingTask off the main
 * thread and hands the wrapped result to its onNetDataLoadFinished.
 */
public class DataLoader extends HTTPDataLoader<Object, BasePresenter> {

    public DataLoader(Context context, BasePresenter presenter) {
        super(context, presenter);
    }

    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        BasePresenter presenter = getPresenter();
        return presenter != null ? presenter.doNetDataLoadingTask() : null;
    }

    /** A presenter gone by the time the load ends gets nothing. */
    @Override
    public void processFinishedResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            // A list's load has ended, with or without items: its loading view goes first, so
            // that the presenter may show its no-data word in it.
            if (presenter instanceof ListDataPresenter && ((ListDataPresenter<?>) presenter).getView() != null) {
                ((ListDataPresenter<?>) presenter).getView().dismissDataLoadingView();
            }
            presenter.onNetDataLoadFinished(data);
        }
    }
}
