/*
 * Shows rows from a local content URI, newest first, in a cursor view, using the local-query hooks
 * of BasePresenter3 with no filtering. A network task asks SpaceMessageCloudProcessor for the
 * new-message count of the current page. When that page is "1" and the count is null or not
 * positive, the view is told there is no data.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.SimplePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class TimelinePresenter extends BasePresenter3<CursorDataView2> implements SimplePresenter2<CursorDataView2> {

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.funnyTestQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // A null selection together with null arguments means every row of the URI is returned.
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor, false);

    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Sorts by the _create_time column, newest first.
        return "_create_time DESC";
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The page index is sent as a string and compared the same way below.
        return ProcessorFactory.getProcessor(SpaceMessageCloudProcessor.class).countNewMessages(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // Base handling runs first, so the no-data call comes after the default processing of the
        // result.
        super.onNetDataLoadFinished(entityWrapper);

        // Only page "1" can show the empty state. For example, page "1" with a count of 0 calls
        // showNoData, while page "2" with 0 does nothing. The entity is unboxed as an int.
        if (TextUtils.equals("1", getPageIndex())
                && (entityWrapper.getEntity() == null || ((int) entityWrapper.getEntity()) <= 0)) {
            getView().showNoData(null);
        }
    }
}
