/*
 * Shows the theme list for the inherited infoId from two local queries plus an optional network
 * refresh. The main query (tag id, type 0, sorted by _up descending) goes through the base class's
 * local-query hooks. initUIData also starts a second cursor loader on the hot URI with _best=1.
 * Non-empty cursors from both reach setRecommendData, differing only in the last flag.
 * doNetDataLoadingTask asks the speak service for the current page by owner, unless setSkipNetwork
 * has turned that off.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;

import java.net.ConnectException;

public class CacheListPresenter extends SmallClassifyPresenter2 {
    /**
     * When true, the network task returns null and only cached rows are shown.
     */
    private boolean skipNetwork2 = false;

    @Override
    public void initUIData() {
        super.initUIData();
        // Started after the base setup; the loader builds its query from infoId, so no argument
        // bundle is passed.
        restartLoader(R.id.id_load_cache_data, null, loaderCallbacks);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return skipNetwork2 ? null : ProcessorFactory.getProcessor(SpeakMessageService.class).countSpeakByOwner(getPageIndex(), infoId);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.themeQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_tag_id=? AND _type=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{String.valueOf(infoId), String.valueOf(0)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_up DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        // A null or empty cursor is ignored, so the view keeps whatever it showed before.
        if (data != null && data.moveToFirst()) {
            getView().setRecommendData(data, false, false);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.themeHotQueryUri);
            // Same filter as the main query plus _best=1, read from the hot URI instead of the
            // theme URI.
            loader.setSelection("_tag_id=? AND _type=? AND _best=1");
            loader.setSelectionArgs(new String[]{String.valueOf(infoId), String.valueOf(0)});
            loader.setSortOrder("_up DESC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            onCursorLoaded(loader,data);
        }

        // The raw-typed onLoadFinished forwards here so the cursor is handled with its typed
        // loader.
        public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                getView().setRecommendData(data, false, true);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    @Override
    public void setSkipNetwork(boolean skipNetwork) {
        this.skipNetwork2 = skipNetwork;
        // Refreshes only when the adapter already holds a cursor with zero rows; with no cursor
        // yet, or with rows present, it just records the flag.
        if (getView().getCursorAdapter().getCursor() != null && getView().getCursorAdapter().getCursor().getCount() == 0)
            refreshData();
    }
}
