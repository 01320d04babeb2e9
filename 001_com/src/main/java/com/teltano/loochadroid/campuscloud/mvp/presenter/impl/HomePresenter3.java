/*
 * Drives a home waterfall screen. The list comes from a local query that pages by item type and
 * last item id, and from a network fetch picked by the home type. initUIData reads the launching
 * intent, then starts cursor and network loaders for banner adverts and for hot adverts of
 * position type "17", and registers for connectivity broadcasts. EventBus events, the connectivity
 * receiver and sent-message callbacks feed back into refreshData(). The refreshEnabled and
 * pendingStatusRefresh flags, plus the experienceTime stamp, decide when a result is applied or a
 * refresh runs again.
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
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.campuscloud.task.AdvertTypeLoader;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.campuscloud.task.RefreshPageLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.PraiseCountEvent;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.microvideo.MicroVideoManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter3 extends WaterfallPresenter<AdvertiseListView> implements LoaderPresenter<AdvertiseListView>,
        VoidLoadPresenter<AdvertiseListView>, FragmentPresenter<AdvertiseListView> {
    /**
     * Starts from CacheWaterfall.getHomeType() and can be replaced by the intent's "type" extra.
     * It picks the network fetch and is the first selection argument of the local query.
     */
    private int homeType = CacheWaterfall.getHomeType();
    /**
     * Comes from the intent's "home" extra and defaults to true. When false,
     * needLoadNetDataOnStart() asks for a network load, and a login event does not restart the
     * banner advert loader.
     */
    boolean fromHome = true;
    /**
     * Sent to the server only for home types other than 0 and 1, through fetchNewsPage.
     */
    String infoId;

    private boolean loaderPending = false;
    /**
     * Cleared by the first connectivity broadcast, so that broadcast never triggers a refresh. A
     * receiver registered for CONNECTIVITY_ACTION gets the current sticky state right away, so it
     * is not a real change.
     */
    private boolean connectivityFirst = true;

    @Override
    public void initUIData() {
        // The extras are read before super.initUIData(), so the type, infoId and fromHome are set
        // before anything the base setup may call, such as getSelectionArgs().
        Intent comeIntent = getContext().getIntent();
        if (comeIntent != null) {
            homeType = comeIntent.getIntExtra("type", CacheWaterfall.getHomeType());
            infoId = comeIntent.getStringExtra("infoId");
            fromHome = comeIntent.getBooleanExtra("home", true);
        }
        super.initUIData();
        // The banner adverts load only when the view's onCancel() is true: cached rows first, then
        // a network refresh under its own loader id.
        if (getView().onCancel()) {
            restartLoader(R.id.id_home_adver_query_db, null, adverLoaderCallbacks);
            restartLoader(R.id.id_home_adver_query_net, null, new RefreshPageLoader(getContext(), this));
        }

        // The network request and the local hotAdverLoaderCallbacks query both use position type
        // "17", so fetched hot adverts match what the cursor reads back.
        Bundle bundle = new Bundle();
        bundle.putString("get_advert_type", "17");
        restartLoader(R.id.id_hot_advert_waterfall, bundle, new AdvertTypeLoader(getContext(), this));
        restartLoader(R.id.id_hot_advert_waterfall_local, null, hotAdverLoaderCallbacks);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppFramework.registerReceiver2(getContext(), connectivityReceiver, filter);
        // The content observers are registered only when the host is ActNewMain.
        if (getContext() instanceof ActNewMain) {
            registerContentObserver(ContentUris2.studentSelfQueryUri);
            registerContentObserver(ContentUris2.wifiEnvChangeUri);
        }
    }

    /**
     * Reads every row from adverInfoQueryUri with no selection and turns the rows into
     * CacheAdverInfo objects for the banner.
     */
    private LoaderManager.LoaderCallbacks<Cursor> adverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindAdvert(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void bindAdvert(Loader<Cursor> loader, Cursor cursor) {
            List<CacheAdverInfo> advertiseList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                // Stamped only when cached adverts exist and reset to 0 otherwise.
                // onNetDataLoadFinished measures one hour from this value, so with 0 the next
                // first-page load always refreshes the adverts.
                CampusSettings.experienceTime = System.currentTimeMillis();
                do {
                    CacheAdverInfo cacheAdvert = new CacheAdverInfo();
                    cacheAdvert.fromCursor(cursor);
                    advertiseList.add(cacheAdvert);
                } while (cursor.moveToNext());
                // The view is updated only when there is at least one row. An empty cursor leaves
                // the banners already shown in place.
                getView().setAdvertise(advertiseList);
            } else {
                CampusSettings.experienceTime = 0;
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.adverInfoQueryUri);
            return cursorLoader;
        }
    };

    @Override
    protected void onSendMessageReceived(CacheSendSMsg message) {
        // Only sent messages whose upload info is marked for home cause a refresh; null message or
        // upload info is ignored.
        if (message != null && message.uploadInfo != null && message.uploadInfo.isForHome) {
            refreshData();
        }
    }

    @Override
    protected Uri getContentUri() {
        return ContentUris2.waterfallQueryUri;
    }

    @Override
    protected String getSelection() {
        // A page index of "0" means the first page, which filters by type only. Later pages add
        // "_id > last id" so the query continues after the rows already shown.
        if (!String.valueOf(0).equals(getPageIndex())) {
            return "_type=? and _id >? ";
        } else {
            return "_type=?";
        }
    }

    @Override
    protected String[] getSelectionArgs() {
        String[] selectionArgs = null;
        if (!String.valueOf(0).equals(getPageIndex())) {
            // Example: home type 1 on a later page with no last item id gives args {"1", "0"}, so
            // every id above 0 matches. With last id "57" the args are {"1", "57"}.
            String lastItemId = getView().getLastItemId();
            if (TextUtils.isEmpty(lastItemId)) {
                lastItemId = "0";
            }
            selectionArgs = new String[]{String.valueOf(homeType), lastItemId};
        } else {
            selectionArgs = new String[]{String.valueOf(homeType)};
        }
        return selectionArgs;
    }

    @Override
    protected boolean isHome() {
        return true;
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        return !fromHome;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // province code 12 switches type 0 to type 1 for good
        if (homeType == 0 && ConvertUtil.getProvinceCode(null) == 12) {
            // The change persists in the field, so later local queries use type 1 in their
            // selection args as well.
            homeType = 1;
        }
        Object result = null;
        // Types 0 and 1 use their own page fetches. Any other type also passes infoId. All of them
        // pass the page index.
        if (homeType == 0) {
            result = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchNewPage(getPageIndex());
        } else if (homeType == 1) {
            result = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchHotPage(getPageIndex());
        } else {
            result = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchNewsPage(infoId, homeType, getPageIndex());
        }
        return result;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // The base class handles the result first. The banner refresh then runs only on the first
        // page and only when at least 3,600,000 ms (one hour) have passed since experienceTime.
        super.onNetDataLoadFinished(wrapper);
        long current = System.currentTimeMillis();
        if (getView().onCancel()) {
            if (getPageIndex().equals("0") && Math.abs(current - CampusSettings.experienceTime) >= 60 * 60 * 1000) {
                restartLoader(R.id.id_home_adver_query_net, null, new RefreshPageLoader(getContext(), this));
            }
        }
    }

    @Override
    protected void onWaterfallLoaded(Loader loader, List<CacheWaterfall> data) {
        // After onStop clears the flag, the next waterfall result is dropped, and the flag is set
        // again. Only that single delivery is skipped, and the ones after it reach the base class.
        if (refreshEnabled) {
            super.onWaterfallLoaded(loader, data);
        }
        refreshEnabled = true;
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A refresh needs three things: the list is null or empty, a network is connected,
                // and this is not the first broadcast. The first broadcast only clears
                // connectivityFirst.
                if ((getView().getData() == null || ((List) getView().getData()).size() == 0)
                        && NetworkUtils.isNetworkConnected(context)) {
                    if (!connectivityFirst) {
                        refreshData();
                    }
                }
                connectivityFirst = false;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Errors from unregistering are swallowed so super.onDestroy() still runs. Nulling the
        // field makes a repeated onDestroy skip the unregister call.
        try {
            if (connectivityReceiver != null) {
                AppFramework.unregisterReceiver2(getContext(), connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        // Destroying the loader by its id stops the LoaderManager from delivering this finished
        // result again.
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(64))) {
        }
    }

    @Override
    public void onVoidLoaded(Loader loader, EntityWrapper data) {
        // The loader is destroyed as soon as it reports, so its id can be restarted cleanly later.
        destroyLoader(loader.getId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void requestData(String messageId, boolean topicType, Class<? extends EntityProcessor> processorClass) {
        // Packs the message id, topic flag and, when present, the processor class into the
        // arguments MessageProcessLoader receives. Restarting the same loader id replaces any
        // request still pending.
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        args.putBoolean("topic_type", topicType);
        if (processorClass != null) {
            args.putSerializable("processor_class", processorClass);
        }
        restartLoader(R.id.id_praise_message, args, new MessageProcessLoader(getContext(), this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Video playback follows the presenter's lifecycle: it resumes here and is paused and
        // stopped in the methods below.
        MicroVideoManager.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes onWaterfallLoaded skip the first result that arrives after the screen stops.
        refreshEnabled = false;
        MicroVideoManager.getInstance().stop();
    }


    /**
     * Only arms a flag. The next StatusEvent with the resend action and status 0 runs one refresh
     * and clears it, and later events do nothing until the flag is armed again.
     */
    public void registerSendMessageReceiver() {
        pendingStatusRefresh = true;
    }

    boolean pendingStatusRefresh = false;

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        if (TextUtils.equals(event.getAction(), BroadcastActions.resendSpeakMessageAction)) {
            if (event.getStatus() == 0) {
                if (pendingStatusRefresh) {
                    refreshData();
                    pendingStatusRefresh = false;
                }
            }
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> hotAdverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindHotAdvert(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void bindHotAdvert(Loader<Cursor> loader, Cursor cursor) {
            List<CacheHotAdvert> advertiseList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheHotAdvert cacheAdvert = new CacheHotAdvert();
                    cacheAdvert.fromCursor(cursor);
                    advertiseList.add(cacheAdvert);
                } while (cursor.moveToNext());
            }
            // Unlike the banner binding, this passes the list on even when the cursor is empty, so
            // the view always gets a possibly empty list.
            getView().appendAdverts(advertiseList);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.hotAdvertQueryUri);
            cursorLoader.setSelection("_position_type=?");
            cursorLoader.setSelectionArgs(new String[]{"17"});
            return cursorLoader;
        }
    };

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PraiseCountEvent event) {
        // Updates the view item for the event's message id with the new praise count, passing -1
        // and null for the other arguments.
        getView().updateItem(event.messgaeId, -1, event.praiseCount, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message){
        // A successful login reloads the local waterfall and refreshes from the network. When the
        // screen was opened from home, it also reloads the banner adverts.
        if (TextUtils.equals(message, BroadcastActions.loginSuccessAction)) {
            loadWaterfall(false);
            refreshData();
            if (fromHome) {
                restartLoader(R.id.id_home_adver_query_net, null, new RefreshPageLoader(getContext(), this));
            }
        }
    }

    private boolean refreshEnabled = true;
}
