/*
 * Drives the home waterfall feed and its advert banner. The waterfall comes from the
 * HOME_WATERFALL_URI rows of the current homeType, fetched over the network by type page by page.
 * Adverts are read from the local advert table by a cursor loader and re-requested over HTTP by
 * AdvertLoader. Refreshes are set off by login success, by connectivity returning while the list
 * is empty, by home-bound send messages, by a one-time retry on an empty home list, and by a
 * SendEvent after markPendingRefresh. The broadcast receiver lives from initUIData to onDestroy,
 * and the EventBus subscription from onStart to onStop.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.broadcast.EventDispatcher;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.model.AdvertApi;
import com.teltano.loochadroid.campuscloud.mvp.model.CreditRefreshProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.ListItem;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.SendEvent;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class HomeAdvertPresenter extends BaseWaterfallPresenter<ListItem> {

    /**
     * Starts from the stored home type; initUIData replaces it with the intent's "type" extra when
     * an intent exists.
     */
    private int homeType = CacheWaterfall.getHomeType();
    String infoId;
    boolean isHome = true;
    /**
     * Makes the receiver ignore the first connectivity broadcast it gets after registration; every
     * later one is handled.
     */
    private boolean skipNextConnect = true;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
                setLoaded(false);
                refreshData();
                if (isHome) {
                    restartLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), HomeAdvertPresenter.this));
                }
            } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A connectivity change refetches only when the list is null or empty and the
                // network is up; a non-empty list is left alone.
                if ((getView().getData() == null || ((List) getView().getData()).size() == 0) &&
                        com.teltano.loochadroid.utils.NetworkUtils.isNetworkAvailable(context) && !skipNextConnect) {
                    refreshData();
                }
                skipNextConnect = false;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration errors are caught and printed so that a second register (EventBus rejects
        // duplicate subscribers) does not crash onStart.
        try {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initUIData() {
        // The extras are set before super.initUIData() so homeType, infoId and isHome already hold
        // the intent values there; getSelectionArgs and needLoadNetDataOnStart read these fields.
        Intent intent = getContext().getIntent();
        if (intent != null) {
            homeType = intent.getIntExtra("type", CacheWaterfall.getHomeType());
            infoId = intent.getStringExtra("infoId");
            isHome = intent.getBooleanExtra("home", true);
        }
        super.initUIData();
        // The cached adverts are shown from the database while a network request runs alongside.
        if (getView().isAdvertEnabled()) {
            restartLoader(R.id.id_home_adver_query_db, null, advertLoaderCallbacks);
            restartLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), this));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        EventDispatcher.register(getContext(), networkReceiver, filter);
        // Content observers for home changes and notifications are registered only when hosted by
        // the main activity.
        if (getContext() instanceof ActNewMain) {
            registerContentObserver(FeatureUris.HOME_CHANGE_URI);
            registerContentObserver(FeatureUris.HOME_NOTIFY_URI);
        }
    }

    @Override
    protected void onSendMsgChanged(CacheSendSMsg msg) {
        // Only messages whose upload is marked for the home feed trigger a refresh; null message
        // or upload info is ignored.
        if ((msg != null) && (msg.uploadInfo != null) && (msg.uploadInfo.isForHome)) {
            refreshData();
        }
    }

    @Override
    protected Uri getContentUri() {
        return FeatureUris.HOME_WATERFALL_URI;
    }

    @Override
    protected String getSelection() {
        return "_type=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(homeType)};
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // province code 12 falls back from type 0 to type 1
        if (homeType == 0 && ConvertUtil.getProvinceCode(null) == 12) {
            // The switch writes to the field, so later cursor queries also use type 1, not just
            // this request.
            homeType = 1;
        }
        // Type 0 loads the default waterfall and type 1 the secondary one; any other type, e.g. 5,
        // calls getWaterfallByType(infoId, 5, page).
        return homeType == 0
                ? ProcessorFactory.getProcessor(CreditRefreshProcessor.class).getDefaultWaterfall(getPageIndex())
                : homeType == 1
                ? ProcessorFactory.getProcessor(CreditRefreshProcessor.class).getSecondaryWaterfall(getPageIndex())
                : ProcessorFactory.getProcessor(CreditRefreshProcessor.class).getWaterfallByType(infoId, homeType, getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        long adverInterval = System.currentTimeMillis();
        // Adverts are re-requested only on the first page ("0") and only when the view shows
        // adverts.
        if (getView().isAdvertEnabled() && getPageIndex().equals("0")) {
            // The threshold is 3,600,000 ms (one hour). adverQueryTime is 0 when the advert table
            // was empty, so the gap is then huge and the request always runs; abs makes a stored
            // time ahead of the clock count too.
            if (Math.abs(adverInterval - CampusSettings.adverQueryTime) >= 3600 * 1000) {
                restartLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), this));
            }
        }
    }

    private boolean emptyRetried = false;

    @Override
    protected void onListLoaded(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> data) {
        super.onListLoaded(loader, data);
        // On the home screen an empty list triggers a single network refresh; emptyRetried keeps a
        // still-empty result from looping.
        if (isHome && !emptyRetried && data.size() == 0) {
            emptyRetried = true;
            refreshData();
        }
    }

    @Override
    protected boolean shouldRefreshOnEmpty() {
        return true;
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // The home screen skips the network fetch on start and relies on cached rows, the
        // empty-list retry and the triggers above.
        return !isHome;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart, so SendEvent is only delivered while the presenter
        // is started.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is nulled after unregistering so a repeated onDestroy skips it; any
            // unregister error is swallowed before super.onDestroy runs.
            if (networkReceiver != null) {
                EventDispatcher.unregister(getContext(), networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private LoaderManager.LoaderCallbacks<Cursor> advertLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(FeatureUris.ADVER_INFO_URI);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<CacheAdverInfo> cacheAdverInfos = new ArrayList<CacheAdverInfo>();
            // A non-empty table stamps adverQueryTime with now and hands every row to the view; an
            // empty table resets it to 0 and leaves the view unchanged.
            if (data != null && data.moveToFirst()) {
                CampusSettings.adverQueryTime = System.currentTimeMillis();
                do {
                    CacheAdverInfo cacheAdverInfo = new CacheAdverInfo();
                    cacheAdverInfo.fromCursor(data);
                    cacheAdverInfos.add(cacheAdverInfo);
                } while (data.moveToNext());
                getView().setAdvertise(cacheAdverInfos);
            } else {
                CampusSettings.adverQueryTime = 0;
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Static nested loader that reaches its presenter through getPresenter() rather than an
     * outer-instance reference.
     */
    static class AdvertLoader extends HTTPDataLoader {
        public AdvertLoader(Context context, HomeAdvertPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestAdverts();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Routes the untyped callback to the EntityWrapper overload so the loader is always
            // destroyed after finishing.
            onLoadFinished(loader, (EntityWrapper) data);
        }

        /**
         * Returns null; in this code adverts reach the view only through the advertLoaderCallbacks
         * table query.
         */
        public Void requestAdverts() throws ConnectException, HttpException, HttpRequestStatusException {
            ProcessorFactory.getProcessor(AdvertApi.class).loadAdverts();
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((HomeAdvertPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }

    /**
     * Set by markPendingRefresh and cleared after the refresh it causes, so each mark yields at
     * most one refresh.
     */
    boolean pendingRefresh = false;
    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SendEvent event) {
        // Runs on the main thread; only an upload status of 0 while a refresh is pending reloads
        // the feed, e.g. status 0 with no mark does nothing.
        if (event.uploadStatus == 0 && pendingRefresh) {
            refreshData();
            pendingRefresh = false;
        }
    }

}
