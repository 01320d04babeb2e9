/*
 * Shows the space messages of one area, read from the local database by area type and sorted
 * newest first, with network paging for more. initUIData reads the area type from the launching
 * intent and registers the area query URI with SpaceMessageProcessor for change notices. onDestroy
 * removes that registration, so the two calls must stay paired. The same area type drives both the
 * local selection argument and which network fetch is made. requestData starts a
 * MessageProcessLoader with this presenter as its callback, and onLoadFinished2 destroys that
 * loader once it returns.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusPKAreaPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class AreaTopicListPresenter extends BasePresenter3<CursorDataView> implements LoaderPresenter<CursorDataView>, CampusPKAreaPresenter<CursorDataView> {

    /**
     * Area filter shared by the local query and the network task: 2 picks the double-area fetch,
     * and any other value picks the compete-area fetch. It stays 1 when the intent carries no
     * "type" extra.
     */
    private int areaType = 1;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null && intent.hasExtra("type")) {
            areaType = intent.getIntExtra("type", 1);
        }
        // Registered here and removed in onDestroy, so SpaceMessageProcessor notifies this URI
        // only while the screen lives.
        SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceAreaQueryUri);
    }

    @Override
    public void onDestroy() {
        SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceAreaQueryUri);
        super.onDestroy();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.spaceAreaQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_area=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // For example, areaType 2 gives the selection "_area=?" with the argument "2".
        return new String[]{String.valueOf(areaType)};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        if (areaType == 2) {
            return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchDoubleArea(getPageIndex());
        } else {
            return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchCompeteArea(getPageIndex());
        }
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // Tells the base class not to start a network load as soon as the screen starts.
        return false;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        super.onNetDataLoadFinished(entityWrapper);
        // Only the first page is checked: page "1" with a null or non-positive entity calls
        // showMessage(null), while page "2" with 0 does nothing. The entity is cast to Integer, so
        // the fetch must return one.
        if (TextUtils.equals("1", getPageIndex())) {
            if (entityWrapper.getEntity() == null || (Integer) entityWrapper.getEntity() <= 0) {
                getView().showMessage(null);
            }
        }
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // The loader is destroyed as soon as its result arrives, so the next requestData starts a
        // new one under the same id.
        destroyLoader(loader.getId());
        if (null != entityWrapper) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(64))) {
            }
        }
    }

    @Override
    public void requestData(String studentId, boolean isDialog, Class<? extends EntityProcessor> processorClass) {
        // The id travels under "message_id" and the flag under "topic_type". The processor class
        // is added only when given, and the fixed loader id means each call restarts the same
        // loader.
        Bundle args = new Bundle();
        args.putString("message_id", studentId);
        args.putBoolean("topic_type", isDialog);
        if (processorClass != null) {
            args.putSerializable("processor_class", processorClass);
        }
        restartLoader(R.id.id_praise_message, args, new MessageProcessLoader(getContext(), this));
    }

}
