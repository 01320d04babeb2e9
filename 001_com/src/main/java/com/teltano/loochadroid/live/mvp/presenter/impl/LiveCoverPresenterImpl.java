/*
 * Shows cover entries from a local content URI and refreshes them from the server at most once per
 * ten minutes, or when the view is empty. initUIData starts the cursor loader and may start a
 * server fetch through setCoverVisible. CoverListLoader fetches covers in the background and calls
 * back onCoversLoaded, which only destroys the loader. The cursor callbacks read rows into
 * CoverInfo models and redraw when the row count changes. lastCoverCount and initialLoad are
 * shared between initUIData and the cursor callback and decide whether to redraw, fetch or show
 * the no-data text.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.appui.ActMan;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.presenter.LiveCoverPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveCoverView;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.CoverInfos;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveCoverPresenterImpl extends BasePresenter2<LiveCoverView> implements LiveCoverPresenter<LiveCoverView> {

    @Override
    public void initUIData() {
        super.initUIData();
        // Watches the local cover table; every delivered cursor goes through onCursorLoaded.
        restartLoader(R.id.id_query_cover_people,null, coverLoaderCallbacks);
        long lastGetCoversTime = ApplicationUtil.getLoochaLong(getContext(), "last_get_covers_time",0L);
        long currentTime = System.currentTimeMillis();
        // The limit is 10*60*1000 = 600,000 ms. With the default stored time 0, any real clock
        // value passes, so the first run always fetches. A run within ten minutes of the last
        // fetch leaves initialLoad true, and the first cursor then fetches only if the view has no
        // data.
        if((currentTime -  lastGetCoversTime) > 10*60*1000){
            ApplicationUtil.setLoochaLong(getContext(),"last_get_covers_time",currentTime);
            // Cleared here because a fetch has already started, so the first cursor delivery must
            // not start another one.
            initialLoad = false;
            setCoverVisible(false);
        }
    }

    @Override
    public void setCover(CoverInfo coverInfo) {
        if(coverInfo != null){
            Intent mIntent = new Intent(getContext(), ActMan.class);
            mIntent.putExtra("cache_element", coverInfo);
            CampusActivityManager.launchIntent(getContext(),mIntent);
        }
    }

    @Override
    public void setCoverVisible(boolean loadMore) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("load_more",loadMore);
        // initLoader reuses a live loader with the same id instead of starting a new request;
        // onCoversLoaded destroys it so the next call fetches again.
        initLoader(R.id.id_load_image,bundle,new CoverListLoader(getContext(),this));
    }

    void onCoversLoaded(Loader<EntityWrapper<CoverInfos>> loader,EntityWrapper<CoverInfos> result,boolean loadMore){
        // Releases the loader id so setCoverVisible can run a new fetch; the server result is not
        // read here, and new covers reach the view only through the cursor loader.
        destroyLoader(loader.getId());
    }

    /**
     * Row count from the last cursor, zero after an empty one. Covers are redrawn only when this
     * count changes, so an update that keeps the same count is not shown.
     */
    int lastCoverCount = 0;
    /**
     * Volatile because initUIData and the cursor callback both read and write it.
     */
    volatile boolean initialLoad = true;
    private LoaderManager.LoaderCallbacks<Cursor> coverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.URI_COVER_INFO);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader loader, Cursor cursor) {
            List<CoverInfo> models = new ArrayList<>();
            // A null or empty cursor leaves models empty and resets lastCoverCount to zero.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CoverInfo model = new CoverInfo();
                    model.fromCursor(cursor);
                    models.add(model);
                } while (cursor.moveToNext());
                // Example: with lastCoverCount 5, a cursor of 5 rows skips showCovers and one of 6
                // rows redraws.
                if(lastCoverCount != models.size()){
                    getView().showCovers(models,false);
                }
                lastCoverCount = models.size();
            } else {
                lastCoverCount = 0;
            }
            // On the first delivery, an empty view starts a server fetch and the flag is cleared.
            // After that, an empty result shows the no-data text instead.
            if(initialLoad){
                if (getView().getDataCount() <= 0) {
                    setCoverVisible(false);
                }
                initialLoad = false;
            }else{
                if(models.isEmpty()){
                    getView().showCoverUrl(getContext().getString(R.string.str_loocha_load_no_data),true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
        }
    };

    /**
     * Raw HTTPDataLoader, so processFinishedResult casts the presenter back to this class.
     */
    static class CoverListLoader extends HTTPDataLoader{
        boolean loadMore = false;
        public CoverListLoader(Context context, LiveCoverPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCovers();
        }

        public CoverInfos fetchCovers() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle bundle = getBundleArgs();
            loadMore = bundle.getBoolean("load_more",false);
            CoverInfoProcessor coverInfoProcessor = ProcessorFactory.getProcessor(CoverInfoProcessor.class);
            // Sends "1" when loadMore is true and "0" otherwise; a bundle without "load_more"
            // counts as false.
            return coverInfoProcessor.getCoverInfos(String.valueOf(loadMore ? 1 : 0));
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper entity) {
            if(getPresenter() != null){
                ((LiveCoverPresenterImpl)getPresenter()).onCoversLoaded(loader,entity,loadMore);
            }
        }
    }
}
