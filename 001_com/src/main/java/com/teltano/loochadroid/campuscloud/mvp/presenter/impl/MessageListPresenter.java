/*
 * Feeds a two-mode paged view from the local store: rows from the space area URI with _area "2",
 * newest create time first, are set as page data, and a second cursor loader on the waterfall URI
 * with _type "8", newest _time first, appends its rows. Network page loads go to one of two
 * processors depending on mode, which toggleMode flips while moving the view to the matching page.
 * initUIData registers the area URI with SpaceMessageProcessor and starts the waterfall loader;
 * onDestroy removes both.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusDoubleInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorPageView;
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

public class MessageListPresenter extends BasePresenter3<CursorPageView> implements LoaderPresenter<CursorPageView>
        , CampusDoubleInfoPresenter<CursorPageView> {
    private int mode = 0;//0 或 1，由 toggleMode 切换
    /**
     * Only the first toggleMode call triggers refreshData; later toggles just switch mode and
     * page.
     */
    boolean firstLoad = true;//首次切换时刷新数据

    public void initUIData() {
        super.initUIData();
        // Paired with removeNotifyUri in onDestroy, so each registration made here is removed when
        // the presenter goes away.
        SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceAreaQueryUri);
        restartLoader(R.id.id_pair_boll, null, loaderCallbacks);
    }

    public void onDestroy() {
        SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceAreaQueryUri);
        destroyLoader(R.id.id_pair_boll);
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
        return new String[]{String.valueOf(2)};
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        // Each result replaces the page data; the waterfall loader's rows are appended separately.
        getView().setPageData(cursor, false);
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // No network fetch starts here; the first toggleMode call runs refreshData instead.
        return false;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Mode picks the processor: 0 fetches the double area, any other value fetches the pair
        // page through the waterfall processor. Both use the current page index.
        if (mode == 0) {
            return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchDoubleArea(getPageIndex());
        } else {
            return ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchPairPage(getPageIndex());
        }
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time DESC";
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        super.onNetDataLoadFinished(entityWrapper);
        // Only page "1" is checked. The entity is cast to Integer, so the processors are expected
        // to return a count: null or a count of 0 or less shows the empty state, e.g. a first page
        // returning 0 calls showNoData.
        if (TextUtils.equals("1", getPageIndex())) {
            if (entityWrapper.getEntity() == null || ((Integer) entityWrapper.getEntity()).intValue() <= 0) {
                getView().showNoData(null);
            }
        }
    }

    /**
     * The loader id is fixed, so the destroyLoader call in onDestroy stops this same loader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.waterfallQueryUri);
            cursorLoader.setSelection("_type=?");
            cursorLoader.setSelectionArgs(new String[]{String.valueOf(8)});
            cursorLoader.setSortOrder("_time DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            deliverCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    void deliverCursor(Loader<Cursor> loader, Cursor data) {
        // Appends with false, whereas local query results replace the page data.
        getView().appendPageData(data, false);
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void toggleMode() {
        // Mode 0 goes to 1 and view page 1; any other value goes back to 0 and page 0.
        if (mode == 0) {
            mode = 1;
            getView().setPage(1);
        } else {
            mode = 0;
            getView().setPage(0);
        }
        if (firstLoad) {
            refreshData();
            firstLoad = false;
        }
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // Destroyed after each result so the next restart with this id builds a new loader.
        destroyLoader(loader.getId());
        if (entityWrapper != null && TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(64))) {
        }
    }

    @Override
    public void requestData(String msgIds, boolean is_pass, Class<? extends EntityProcessor> processor) {
        // Same bundle as in the home feed: ids and flag always, the processor class only when
        // non-null, restarted under one id so a newer request replaces a pending one.
        Bundle arg = new Bundle();
        arg.putString("message_id", msgIds);
        arg.putBoolean("topic_type", is_pass);
        if (processor != null) {
            arg.putSerializable("processor_class", processor);
        }
        restartLoader(R.id.id_praise_message, arg, new MessageProcessLoader(getContext(), this));
    }
}
