/*
 * Presents the campus home feed: a paged list of speak messages, telecom adverts read from a local
 * provider, a waterfall list, live rooms, a recurring recommended-user card, and a map that is
 * shown only after a Wi-Fi check succeeds. initUIData starts the work: the connectivity receiver,
 * the advert cursor loader, the EventBus registration, the recommendation timer and the waterfall
 * loader. onDestroy tears that work down again. Background work runs in loaders, a thread pool or
 * a Timer, and results reach HomeFeedView on the main thread through loader callbacks or
 * uiHandler. Paging bounds read from the local query are passed into the next network load. The
 * pendingRefresh and returnToMain flags carry state from search() to onResume and
 * onActivityResult.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTuCaoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TelecomPwdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.campuscloud.task.BooleanCheckLoader;
import com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos;
import com.teltano.loochadroid.campuscloud.ui.ActChinanetLogin;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.TelecomPromotion;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.controls.RecommendEnterHelper;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.utils.ToastCompat;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the boolean-check, telecom-password and message-action callbacks on top of
 * BasePresenter3. The base class's page index, mPageIndex, decides whether a load is the first
 * page ("0") or a later one.
 */
public class CampusCloudPresenter extends BasePresenter3<HomeFeedView> implements BooleanResultPresenter<HomeFeedView>, TelecomPwdPresenter<HomeFeedView>, AdapterRecommendInfo.OnMessageActionListener {
    /**
     * Holds the last mode that refresh() passed to showStatisticsInPlace. It is reset to 0 at the
     * start of each logged-in Wi-Fi branch.
     */
    private int wifiMode = 0;
    /**
     * Set by search() when the opened URL names a topic, tu-cao or common detail page.
     * onActivityResult consumes it for request code 76.
     */
    private boolean returnToMain = false;

    /**
     * These paging bounds start at 0 or null. maxId, minId and firstIndex come from the first row
     * of the local query, and lastMinId and lastIndex from the last row. All are passed unchanged
     * to sendSpeakMessage for the next page.
     */
    Long maxId = 0l;
    Long lastMinId = 0l;
    Long minId = 0l;
    String firstIndex = null;
    String lastIndex = null;
    /**
     * Reassigned only when the first page loads, so later pages hand the most recently fetched
     * list to the view again.
     */
    List<VideoRoomElement> liveRooms;

    /**
     * Raised by search(). The next onResume clears it and refreshes the server status on the
     * thread pool.
     */
    boolean pendingRefresh = false;

    /**
     * Registered in initUIData for connectivity and supplicant connection changes. Every broadcast
     * re-runs the Wi-Fi check.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWifiState();
        }
    };

    /**
     * 检查是否进入wifi环境
     */
    void checkWifiState() {
        ConnectivityManager conManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        // With Wi-Fi connected, a BooleanCheckLoader reports back to onBooleanLoaded, which
        // decides map visibility; restartLoader drops any check still running. Without Wi-Fi the
        // map is hidden at once and the saved Wi-Fi state is cleared with null details.
        if (wifiConnected) {
            restartLoader(R.id.id_check_wifi, null, new BooleanCheckLoader(getContext(), this));
        } else {
            getView().setMapVisible(false);
            TelecomWifiServiceImpl.saveWifiState(false, null, null, null);
        }
    }

    /**
     * Posted to the main thread on each timer tick so that the recommendation request and its view
     * checks run on the UI thread.
     */
    private Runnable showRecommendTask = new Runnable() {
        @Override
        public void run() {
            requestRecommendUser();
        }
    };

    /**
     * Runs on the thread pool, which keeps the processor call off the main thread; the result goes
     * to uiHandler. A null message is still posted, so the view is always told when there is
     * nothing to show.
     */
    private Runnable loadSpeakTask = new Runnable() {
        @Override
        public void run() {
            SpeakMessage message = ProcessorFactory.getProcessor(SpeakMessagePresenter.class).getSpeakMessage();
            if (message != null) {
                CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
                cacheSpeakMessage.parserElement(message);
                uiHandler.obtainMessage(MESSAGE_LOAD_SPEAK, cacheSpeakMessage).sendToTarget();
            } else {
                uiHandler.obtainMessage(MESSAGE_LOAD_SPEAK, null).sendToTarget();
            }
        }
    };

    /**
     * Loads the telecom advert rows cached for the current user. The selection matches the _type
     * column against the advert class name and the _user_id column against the logged-in user id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.telecomAdvertQueryUri);
            loader.setSelection("_type=? AND _user_id = ? ");
            loader.setSelectionArgs(new String[]{TelecomPwdAdvertInfo.class.getName(), LoochaCookie.getLoochaUserId()});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
            CacheUniverseData<TelecomPwdAdvertInfo> universeData = new CacheUniverseData<>();
            List<TelecomPwdAdvertInfo> welcomes = new ArrayList<>();
            List<TelecomPwdAdvertInfo> advertInfos = new ArrayList<>();
            List<TelecomPromotion> promotions = new ArrayList<>();
            List<TelecomPwdAdvertInfo> ways = new ArrayList<>();
            String title = null;
            // showAdverts is called only when the cursor has at least one row, so a null or empty
            // cursor leaves the view untouched. Rows that fromCursor cannot parse are skipped.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (universeData.fromCursor(cursor, TelecomPwdAdvertInfo.class)) {
                        TelecomPwdAdvertInfo item = universeData.data;
                        // The tests run in order and the first match wins. Any type with bit 0x1
                        // set goes to welcomes, then bit 0x1000 goes to advertInfos, exactly 24,
                        // 12 or 28 go to ways, and bit 0x20 goes to promotions. For example, type
                        // 33 has bit 0x1 set and lands in welcomes, never in promotions.
                        if ((item.type & 1) > 0) {
                            welcomes.add(item);
                        } else if ((item.type & 0x1000) > 0) {
                            advertInfos.add(item);
                        } else if (item.type == 24 ||
                                item.type == 12 ||
                                item.type == 28) {
                            ways.add(item);
                        } else if ((item.type & 0x20) == 32) {
                            if (item != null && item.tel != null) {
                                int gender = CampusSettings.getSelfProfile().gender;
                                // The list and the title are replaced for each promotion row, so
                                // only the last such row reaches the view.
                                promotions = new ArrayList<>();
                                // keep only promotions aimed at the other gender
                                for (TelecomPromotion telecomPromotion : item.tel) {
                                    if (telecomPromotion.gender != gender) {
                                        promotions.add(telecomPromotion);
                                    }
                                }
                                title = item.title;
                            }
                        }
                    }
                } while (cursor.moveToNext());
                // All four lists and the title go to the view in one call, after the last row has
                // been read.
                getView().showAdverts(welcomes, promotions, ways, title, advertInfos);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Created in initUIData and cancelled in onDestroy. Its task runs on the Timer's own thread,
     * not on the main thread.
     */
    private Timer refreshTimer;

    /**
     * The what-code for uiHandler messages from loadSpeakTask, whose obj is a CacheSpeakMessage or
     * null.
     */
    private static final int MESSAGE_LOAD_SPEAK = 1;

    /**
     * Bound to the main looper, so view calls made from background tasks happen on the UI thread.
     * onDestroy removes all of its pending messages and callbacks.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_SPEAK:
                    CacheSpeakMessage cacheSpeakMessage = null;
                    if (msg.obj != null) {
                        cacheSpeakMessage = (CacheSpeakMessage) msg.obj;
                    }
                    getView().showSpeakMessage(cacheSpeakMessage);
                    break;
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // The loading view is dismissed right away; the feed itself arrives through the base
        // class's local and network loads.
        getView().dismissDataLoadingView();
        //执行wifi检查
        IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // Each registration made here has a matching release in onDestroy.
        getContext().registerReceiver(wifiReceiver, wifiFilter);
        restartLoader(R.id.id_schoolmate_content, null, cursorCallbacks);
        // EventBus throws if registration fails, for example when this object is already
        // registered. The exception is swallowed so that setup continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        // The first tick comes after 3000 ms, then one every RecommendEnterHelper.displayDelay ms.
        // The task posts to uiHandler because the view is touched only from the main thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(showRecommendTask);
            }
        }, 3000, RecommendEnterHelper.displayDelay);
        // The waterfall list is read once from the provider, and onWaterfallLoaded destroys the
        // loader after delivery.
        restartLoader(R.id.id_query_bonus_show, null, new WaterfallLoader(getContext(), this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
        // Delivered on the main thread per the subscription. Only the login-success action
        // triggers a reload; any other string is ignored.
        if (TextUtils.equals(BroadcastActions.loginSuccessAction, action)) {
            refreshData();
        }
    }

    private void onWaterfallLoaded(Loader<List<CacheWaterfall>> loader,
                                   List<CacheWaterfall> bonusList) {
        // The loader is destroyed as soon as its list is delivered, so it acts once.
        destroyLoader(loader.getId());
        getView().showWaterfall(bonusList);
    }

    /**
     * A static nested class, so it reaches the presenter only through PresenterDataLoader and not
     * through an implicit outer reference.
     */
    static class WaterfallLoader extends PresenterDataLoader {
        public WaterfallLoader(Context context, CampusCloudPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<CacheWaterfall> loadInBackground() {
            return queryWaterfall();
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            deliverWaterfall(loader, (List<CacheWaterfall>) result);
        }

        public void deliverWaterfall(Loader<List<CacheWaterfall>> loader, List<CacheWaterfall> result) {
            // The presenter may be gone by the time the background query ends; in that case the
            // result is dropped.
            if (getPresenter() != null) {
                ((CampusCloudPresenter) getPresenter()).onWaterfallLoaded(loader, result);
            }
        }

        public List<CacheWaterfall> queryWaterfall() {
            List<CacheWaterfall> data = new ArrayList<>();
            // Selects rows whose _type is 0, in ascending _id order. Invalid rows are skipped and
            // the rest are flagged isHome. With no cursor the method returns an empty list, never
            // null.
            Cursor cur = getContext().getContentResolver().query(ContentUris2.waterfallQueryUri, null, "_type=?", new String[]{String.valueOf(0)}, "_id ASC");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        CacheWaterfall cacheWaterfall = new CacheWaterfall(cur);
                        if (cacheWaterfall.isValid()) {
                            cacheWaterfall.isHome = true;
                            data.add(cacheWaterfall);
                        }
                    } while (cur.moveToNext());
                }
                // The cursor is closed here because it was queried directly, not through a
                // CursorLoader that would manage it.
                cur.close();
            }
            return data;
        }
    }


    @Override
    public void onDestroy() {
        // All teardown steps share one try block, so an exception in one step skips the steps
        // after it and is only printed. The flag reset and super.onDestroy still run.
        try {
            ProcessorFactory.getProcessor(SpeakMessagePresenter.class).clearSpeakMessage();
            if (wifiReceiver != null) {
                getContext().unregisterReceiver(wifiReceiver);
            }
            EventBus.getDefault().unregister(this);
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CampusSettings.optionShown = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Refreshes before the base resume when the view reports more content or when the activity
        // was opened from the QR scanner.
        if (getView().hasMore() || getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false)) {
            refresh();
        }
        super.onResume();
        // The flag is cleared first, so one search leads to one refresh. The server status call
        // goes to the thread pool to keep it off the main thread.
        if (pendingRefresh) {
            pendingRefresh = false;
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    refreshServerStatus();
                }
            });
        }
    }

    @Override
    public Uri getLocalDBQueryUri() {
        // The local feed query has no selection, empty args and rows ordered by _index.
        // onLocalDBQueryFinished reads these rows back as the paging bounds.
        return ContentUris2.wifiSpeakMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[0];
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_index";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            // The second argument is true for any page other than "0".
            getView().showCursor(cursor, !TextUtils.equals(mPageIndex, String.valueOf(0)));
            // A missing column gives index -1 and leaves that bound at its previous value. For
            // example, a first row with _max 120 and _index 3 gives maxId 120 and firstIndex
            // "3.0", because the index is read as a double.
            if (cursor.moveToFirst()) {
                int index = -1;
                if ((index = cursor.getColumnIndex("_max")) != -1) {
                    maxId = cursor.getLong(index);
                }
                if ((index = cursor.getColumnIndex("_index")) != -1) {
                    firstIndex = String.valueOf(cursor.getDouble(index));
                }
                if ((index = cursor.getColumnIndex("_min")) != -1) {
                    minId = cursor.getLong(index);
                }
            }
            // The last row supplies the lower bounds that the next network load sends along.
            if (cursor.moveToLast()) {
                int index = -1;
                if ((index = cursor.getColumnIndex("_min")) != -1) {
                    lastMinId = cursor.getLong(index);
                }
                if ((index = cursor.getColumnIndex("_index")) != -1) {
                    lastIndex = String.valueOf(cursor.getDouble(index));
                }
            }
        }
        // The speak message is loaded only for the first page, even when the cursor is empty.
        if (TextUtils.equals(String.valueOf(0), mPageIndex)) {
            ThreadPool.getInstance().execute(loadSpeakTask);
        }
    }

    /**
     * Failures are printed and swallowed, so the caller continues. The returned status code is not
     * used here.
     */
    public void refreshServerStatus() {
        try {
            ProcessorFactory.getProcessor(ServerStatusService.class).getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Only the first page also refreshes the server status and fetches live rooms. Every page
        // then sends the paging bounds taken from the last local query.
        if (TextUtils.equals(mPageIndex, String.valueOf(0))) {
            refreshServerStatus();
            liveRooms = ProcessorFactory.getProcessor(LiveRoomApi.class).getRoomList(String.valueOf(0), 0);
        }
        return ProcessorFactory.getProcessor(SpeakMessagePresenter.class).sendSpeakMessage(getPageIndex(), maxId, lastMinId, firstIndex, lastIndex, minId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // The base class handles the feed result first. Live rooms are shown afterwards, and only
        // once a list has been fetched.
        super.onNetDataLoadFinished(entityWrapper);

        if (liveRooms != null) {
            getView().showLiveRooms(liveRooms);
        }
    }

    @Override
    public void jumpToHead(CacheSpeakMessage message) {
        // Records the statistics event before opening the space link for the message's type,
        // classify id and template.
        StatisticsAgentUtil.onEvent(getContext(), "E_27_1_11");
        CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), message.getTemplate());
    }

    @Override
    public void jumpToDetail(CacheSpeakMessage message) {
        StatisticsAgentUtil.onEvent(getContext(), "E_27_1_10");
        int type = message.getType();
        // Types 1, 2 and 4 open a common detail page for message types 15, 17 and 18, and a
        // message detail page otherwise. Type 3 opens the funny-test page. Any other type opens
        // the redirect URL when the template is 4, and a message detail page otherwise. The
        // boolean passed along is true when the classify id is "1" or "23".
        switch (type) {
            case 1:
            case 2:
            case 4:
                if (message.getMessageType() == 17 || message.getMessageType() == 18 || message.getMessageType() == 15)
                    CampusActivityManager.openCommonDetailByType(getContext(),
                            message.msgId,
                            TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23))
                            , message.getClassifyId(), "getTelecomPassword");
                else
                    CampusActivityManager.openMessageDetail(getContext(),
                            message.getMessageType(),
                            message.getSpaceType(),
                            message.msgId,
                            message.getSpaceOwnerId(), message.getMessageId(),
                            message.mediaContent.photo_1_url,
                            ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
                            ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
                            message.redirect,
                            -1,
                            message.getSpaceOwnerId(),
                            message.isVideo(),
                            TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23))
                            , message.getClassifyId(), "getTelecomPassword");
                break;
            case 3:
                CampusActivityManager.openFunnyTest(getContext(), message.msgId, message.getSpaceOwnerId(), message.userId, message.mediaContent.photo_1_url, message.redirect);
                break;
            default:
                if (message.getTemplate() == 4) {
                    LoochaNavigation.openUrl(getContext(), message.redirect);
                } else {
                    CampusActivityManager.openMessageDetail(getContext(),
                            message.getMessageType(), message.getSpaceType(), message.msgId, message.getSpaceOwnerId(), message.getMessageId(),
                            message.mediaContent.photo_1_url,
                            ConvertUtil.stringToInt(message.mediaContent.photo_1_w),
                            ConvertUtil.stringToInt(message.mediaContent.photo_1_h),
                            message.redirect,
                            -1,
                            message.getSpaceOwnerId(), message.isVideo(),
                            TextUtils.equals(message.getClassifyId(), String.valueOf(1)) || TextUtils.equals(message.getClassifyId(), String.valueOf(23))
                            , message.getClassifyId(), "getTelecomPassword");
                }
                break;
        }
    }

    @Override
    public void jumpToUserProfile(CacheSpeakMessage message) {
        // Word messages open their space link with template 0. Other messages open the author's
        // page only when anony is non-zero; otherwise nothing happens.
        if (SpaceMessage.IsWordMessage(ConvertUtil.stringToInt(message.getClassifyId()))) {
            CampusActivityManager.openSpaceLink(getContext(), message.getType(), message.getClassifyId(), 0);
        } else {
            if (message.anony.intValue() != 0) {
                CacheUser user = new CacheUser(message.userId, message.getName(), message.getAvatar());
                ApplicationUtil.openUserPage(getContext(), user);
            }
        }
    }

    @Override
    public boolean showHotArea() {
        // The hot area is never shown on this screen.
        return false;
    }

    @Override
    public void search(String url) {
        // returnToMain is raised only for a non-empty URL that names one of these three detail
        // activities. pendingRefresh is raised on every call, so the next resume refreshes the
        // server status.
        if (!TextUtils.isEmpty(url) && (url.contains(ActTopicDetail.class.getSimpleName()) || url.contains(ActTuCaoDetail.class.getSimpleName()) || url.contains(ActCommonDetail.class.getSimpleName()))) {
            returnToMain = true;
        }
        LoochaNavigation.openUrl(getContext(), url);
        pendingRefresh = true;
    }


    @Override
    public void showAdvert(TelecomPwdAdvertInfo telecomPwdAdvertInfo, String job) {
        // The job name and the advert travel in the loader's bundle so that PwdJobLoader can read
        // them on its background thread. initLoader would reuse a live loader with this id, which
        // is why onJobResult destroys it after each result.
        Bundle bundle = new Bundle();
        bundle.putString("job", job);
        bundle.putSerializable("cacheContent", telecomPwdAdvertInfo);
        initLoader(R.id.id_account_safe, bundle, new PwdJobLoader(getContext(), this));
        showInteractingProgressDialog(R.string.pm_sending);
    }

    /**
     * Sends a job name to the server status service. It keeps the advert read from the bundle so
     * that onLoadFinished can hand it to onJobResult.
     */
    static class PwdJobLoader extends HTTPDataLoader {
        TelecomPwdAdvertInfo advertInfo;

        public PwdJobLoader(Context context, CampusCloudPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return runJob();
        }

        public String runJob() throws ConnectException, HttpException, HttpRequestStatusException {
            String job = getBundleArgs().getString("job");
            advertInfo = (TelecomPwdAdvertInfo) getBundleArgs()
                    .getSerializable("cacheContent");
            return ProcessorFactory.getProcessor(
                    ServerStatusService.class).getStatusMessage(job);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            // Base handling runs first; then the presenter receives the result together with the
            // advert read in runJob.
            super.onLoadFinished(loader, result);
            ((CampusCloudPresenter) getPresenter()).onJobResult(loader, result, advertInfo);
        }
    }

    public void onJobResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> result, TelecomPwdAdvertInfo info) {
        // The loader is destroyed first so that the next showAdvert builds a fresh one. Then the
        // progress dialog opened by showAdvert is closed.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // Status "0" carries a job code in the entity. "8" shows the success toast and removes
        // this advert's cached row for the current user; "9", "10" and "12" each map to their own
        // toast; anything else gets the failure toast. Status "1" shows the server's own response
        // text. Any other status goes to showBusinessResult unless the wrapper marks the alert as
        // already handled.
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            if (TextUtils.equals(result.getEntity(), "8")) {
                ToastHelper.show(getContext(), getContext().getString(R.string.JOB_SUCCESS), 0, 1, ToastCompat.ToastPriority.HIGH);
                if (info != null) {
                    ProcessorFactory.getProcessor(UniverseDataProcessor.class).clearUniverseData(TelecomPwdAdvertInfo.class.getName(), LoochaCookie.getLoochaUserId(), info.getId());
                }
            } else if (TextUtils.equals(result.getEntity(), "9")) {
                ToastHelper.show(getContext(), getContext().getString(R.string.JOB_SUBMITTED), 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(result.getEntity(), "10")) {
                ToastHelper.show(getContext(), getContext().getString(R.string.JOB_ACCOUNT_ERR), 0, 1, ToastCompat.ToastPriority.HIGH);
            } else if (TextUtils.equals(result.getEntity(), "12")) {
                ToastHelper.show(getContext(), getContext().getString(R.string.JOB_SERVER_ERROR1), 0, 1, ToastCompat.ToastPriority.HIGH);
            } else {
                ToastHelper.show(getContext(), getContext().getString(R.string.JOB_fail), 0, 1, ToastCompat.ToastPriority.HIGH);
            }
        } else if (TextUtils.equals(result.getStatusCode(), "1")) {
            ToastHelper.show(getContext(), result.getServerResponse().response, 0, 1, ToastCompat.ToastPriority.HIGH);
        } else if (!result.handleAlert) {
            showBusinessResult(result.getStatusCode());
        }
    }

    /**
     * @Description 业务返回的错误码
     */
    public void showBusinessResult(String statusCode) {
        // Nothing is shown to a logged-out user. An empty code gets the generic failure toast.
        // Codes -1, 0 and 50000 to 50003 get their own messages, and any other value gets the
        // generic failure.
        if (LoochaCookie.isLoggedIn() == false) return;
        if (TextUtils.isEmpty(statusCode)) {
            ToastHelper.show(getContext(), R.string.business_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
            return;
        }
        switch (ConvertUtil.stringToInt(statusCode)) {
            case -1:
                ToastHelper.show(getContext(), R.string.network_error_try_later, 0, ToastCompat.ToastPriority.HIGH);
                break;
            case 0:
                ToastHelper.show(getContext(), R.string.business_success, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
            case 50000:
                ToastHelper.show(getContext(), R.string.business_not_exit, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
            case 50001:
                ToastHelper.show(getContext(), R.string.business_expire, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
            case 50002:
                ToastHelper.show(getContext(), R.string.business_inconformity, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
            case 50003:
                ToastHelper.show(getContext(), R.string.business_has_run, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
            default:
                ToastHelper.show(getContext(), R.string.business_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
                break;
        }
    }


    @Override
    public void refresh() {
        // force_refresh is read once and then removed from the intent, so later refreshes of the
        // same activity do not force again.
        boolean forceRefresh = getContext().getIntent().getBooleanExtra("force_refresh", false);
        if (forceRefresh) {
            getContext().getIntent().removeExtra("force_refresh");
        }
        // The checks run in order. The QR-scanner flag gives map mode 1, and a finished scan with
        // a saved QR code id gives mode 2. Without a Wi-Fi login, a user who may get the password,
        // may manage devices or has an active QR code sees mode 1, and anyone else has the
        // activity closed.
        if (getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false)) {
            getView().updateMapData(1, null);
        } else if (getContext().getIntent().getBooleanExtra("from_scanner_finish", false) && !TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
            getView().updateMapData(2, null);
        } else if (!CampusSettings.wifiLoginSuccess) {
            if (CampusSettings.getSelfProfile().canGetWifiPassword() || CampusSettings.getSelfProfile().canManagerWifiDevice() || CampusSettings.isQrCodeActive()) {
                getView().showStatisticsInPlace(1, null, forceRefresh);
            } else {
                getContext().finish();
            }
        } else {
            // After a Wi-Fi login: logged out gives 4, one-key online gives 2, and password or
            // device rights with a passing version check give 1. The last test includes
            // wifiLoginSuccess, which is true in this branch, so every remaining case also gives
            // 4. For example, a logged-in user with password rights but a failing version check
            // gets 4.
            wifiMode = 0;
            if (!LoochaCookie.isLoggedIn()) {
                wifiMode = 4;
            } else if (CampusSettings.getSelfProfile().canOneKeyOnLine()) {
                wifiMode = 2;
            } else if ((CampusSettings.getSelfProfile().canGetWifiPassword() || CampusSettings.getSelfProfile().canManagerWifiDevice()) && CampusSettings.isVersionOk()) {
                wifiMode = 1;
            } else if (CampusSettings.getSelfProfile().canExperienceWifi() || CampusSettings.wifiLoginSuccess) {
                wifiMode = 4;
            }
            getView().showStatisticsInPlace(wifiMode, null, forceRefresh);
        }
    }

    @Override
    public void selectItem(int id) {
        Intent intent = null;
        // Unbinding asks for confirmation first; only the positive button starts unbindDevices.
        if (id == R.id.id_unbind_menu) {
            new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.str_clear_bind_confirm)
                    .setPositiveButtonRes(R.string.str_online_devices_unbind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbindDevices();
                        }

                    }).setNegativeButtonRes(R.string.str_cancel, null)
                    .build().show();
        } else {
            switch (id) {
                // Publishing opens the editor with a new space message owned by the current user,
                // with space type and message type both 0.
                case R.id.id_publish:
                    intent = new Intent(getContext(), ActRichMediaEditor.class);
                    CacheSpaceMessage cacheElement = new CacheSpaceMessage(true);
                    cacheElement.setSpace_type(0);
                    cacheElement.setMessage_type(0);
                    cacheElement.setOwner_id(LoochaCookie.getLoochaUserId());
                    intent.putExtra("cache_element", cacheElement);
                    intent.putExtra("select_type", 3);
                    intent.putExtra("hide_select_tag", true);
                    intent.putExtra("need_jump", false);
                    break;
                case R.id.id_view_all:
                    intent = new Intent(getContext(), ActNewMain.class);
                    intent.putExtra("tab_index", 3);
                    break;
                case R.id.id_qr_code_scan:
                    intent = new Intent(getContext(), ActQRCodeScanner.class);
                    break;
                case R.id.id_app_market_func:
                    intent = new Intent(getContext(), ActSyleNixInfos.class);
                    break;
                case R.id.id_zhangting_func:
                    intent = new Intent(getContext(), ActWeexPage.class);
                    intent.putExtra("intent_url", "/m/wxlc/js/telecom.js");
                    break;
                case R.id.id_sunflower_func:
                    // Campus admins whose profile needs completing go straight to profile completion, and
                    // the return skips the generic launch. Everyone else gets the plan home page.
                    if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                        CampusActivityManager.openProfileCompletion();
                        return;
                    } else {
                        StatisticsAgentUtil.onEvent(getContext(), "E_16_1_9");
                        intent = new Intent(getContext(), ActSunflowerPlanHome.class);
                    }
                    break;
                case R.id.id_tianyi_func:
                    intent = new Intent(getContext(), ActChinanetLogin.class);
                    break;
            }

            // Ids without a case leave intent null, and nothing is opened.
            if (intent != null)
                CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void openLiveRoom(VideoRoomElement room) {
        // A null room is ignored. Rooms with no stream URL, or with state 2 or 4, open the preview
        // page. Other rooms open the player with the stream URL, but only when
        // IjkMediaPlayer.checkIsLoaded() returns true; otherwise nothing is launched. Both pages
        // receive the same room extras.
        if (room != null) {
            String coverPath = room.getSyncFileUri();
            Intent intent = null;
            if (TextUtils.isEmpty(room.url)
                    || room.state.intValue() == 2
                    || room.state.intValue() == 4) {
                intent = new Intent(getContext(), ActCampusLivePre.class);
            } else {
                intent = new Intent(getContext(), ActCampusLiveLooker.class);
                intent.putExtra("rtmp_url", room.url);
                if (!IjkMediaPlayer.checkIsLoaded()) {
                    return;
                }
            }
            intent.putExtra("room_id", String.valueOf(room.roomId));
            intent.putExtra("name", room.userName);
            intent.putExtra("avatar", room.avatar);
            intent.putExtra("userId", room.userId);
            intent.putExtra("cover_path", coverPath);
            intent.putExtra("online_number", room.getOnlineNumber());
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result, Object param) {
        Boolean value = null;
        // The loader is destroyed so that the next Wi-Fi change starts a new check. The map is
        // visible only when a result arrived with a non-null entity that converts to true;
        // anything missing hides it.
        destroyLoader(loader.getId());
        if (result != null && (value = result.getEntity()) != null && ConvertUtil.returnBoolean(value) == true) {
            getView().setMapVisible(true);
        } else {
            getView().setMapVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 76 with returnToMain set, the user goes to the main screen on tab 1,
        // sub-tab 1, and this screen closes. The flag is cleared first, so this happens once per
        // search.
        if (requestCode == 76) {
            if (returnToMain) {
                returnToMain = false;
                Intent intent = new Intent(getContext(), ActNewMain.class);
                intent.putExtra("tab_index", 1);
                intent.putExtra("sub_tab_index", 1);
                CampusActivityManager.launchIntent(getContext(), intent);
                getContext().finish();
            }
        }
    }

    /**
     * Fetches one recommended user for the current profile each time requestRecommendUser restarts
     * it.
     */
    static class RecommendUserLoader extends HTTPDataLoader {
        public RecommendUserLoader(Context context, CampusCloudPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public RecommendUser doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadRecommendUser();
        }

        public RecommendUser loadRecommendUser() throws ConnectException, HttpException, HttpRequestStatusException {
            RecommendUser value = null;
            CacheStudent cacheStudent = CampusSettings.getSelfProfile();
            // With no saved profile, the loader returns null without making a request. With no
            // saved location, the request sends longitude and latitude 0.
            if (cacheStudent != null) {
                String sex = String.valueOf(cacheStudent == null ? 0 : cacheStudent.gender);
                LocationInfo locationInfo = LocationInfo.loadFromPrefs();
                double longitude = 0d, latitude = 0d;
                if (locationInfo != null) {
                    longitude = locationInfo.longitude;
                    latitude = locationInfo.latitude;
                }
                value = ProcessorFactory.getProcessor(StudentService.class)
                        .recommendUser(sex, cacheStudent.school_group_id, cacheStudent.school_server_id, cacheStudent.faculty,
                                cacheStudent.school_year, cacheStudent.name, cacheStudent.school_address_province_id,
                                cacheStudent.school_address_city_id, String.valueOf(cacheStudent.getBirth_province_id()),
                                String.valueOf(cacheStudent.getBirth_city_id()), null, longitude, latitude);
            }
            return value;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            // Base handling runs before the presenter receives the wrapper.
            super.onLoadFinished(loader, result);
            ((CampusCloudPresenter) getPresenter()).onRecommendLoaded(loader, result);
        }
    }

    public void onRecommendLoaded(Loader<EntityWrapper<RecommendUser>> loader,
                                  EntityWrapper<RecommendUser> result) {
        // The view shows the card only for status "0" with a non-null entity; any other result is
        // dropped without a message.
        destroyLoader(loader.getId());
        if (result.getEntity() != null) {
            if (TextUtils.equals(String.valueOf(0), result.getStatusCode())) {
                RecommendUser recommendUser = result.getEntity();
                getView().showRecommendView(recommendUser);
            }
        }
    }

    /**
     * 加载推荐用户
     */
    public void requestRecommendUser() {
        // Called on each timer tick. restartLoader cancels a request still in flight, and nothing
        // is sent while the view does not want a recommendation.
        if (getView().isShowRecommend()) {
            restartLoader(R.id.id_show_recommend, null, new RecommendUserLoader(getContext(), this));
        }
    }

    public void unbindDevices() {
        // The progress dialog opened here is closed in onUnbindFinished whatever the outcome.
        showInteractingProgressDialog(R.string.loading_please_wait);
        restartLoader(R.id.id_unbind, null, new UnbindLoader(getContext(), this));
    }

    static class UnbindLoader extends HTTPDataLoader {
        public UnbindLoader(Context context, CampusCloudPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Boolean doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return unbindDevice();
        }

        /**
         * The boolean comes from the TelecomWifiUrlPresenter processor, which is looked up through
         * MvpMappingRegistry rather than ProcessorFactory.
         */
        public Boolean unbindDevice() throws ConnectException, HttpException, HttpRequestStatusException {
            return MvpMappingRegistry.getProcessor(TelecomWifiUrlPresenter.class).isWifiReady();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((CampusCloudPresenter) getPresenter()).onUnbindFinished(loader, result);
        }

    }

    public void onUnbindFinished(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> result) {
        // The dialog and the loader are released before the outcome is checked, so both toasts
        // leave the screen in the same state.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Success needs status "0" and a true result.
        if (result != null && TextUtils.equals(result.getStatusCode(), "0") && ConvertUtil.returnBoolean(result.getEntity())) {
            ToastHelper.show(getContext(), R.string.operation_success, 0, 1, ToastCompat.ToastPriority.HIGH);
        } else {
            ToastHelper.show(getContext(), R.string.operation_fail, 0, 1, ToastCompat.ToastPriority.HIGH);
        }
    }

}
