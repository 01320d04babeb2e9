/*
 * Runs one live video room screen. It reads the launching intent and then fetches the room, gifts,
 * chat floors, notices, salary and recommended rooms through small HTTPDataLoader subclasses, each
 * of which calls back into a private handler here that pushes results to the LiveRoomView. A
 * main-thread Handler drives the repeating work: message 2048 polls the chat floor again, 1024
 * ticks the current bonus countdown each second, and 4096 starts the gift loader. Chat entries
 * flow two ways: text goes into a blocking queue that a background thread drains in timed batches,
 * and gift animations go into two short lists that alternate as the view reports each animation
 * done. handleIntent registers a connectivity receiver and an EventBus subscription, which onStop
 * and onDestroy unregister, plus a phone call-state listener.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSelectRechargeType;
import com.teltano.loochadroid.campuscloud.appui.view.LiverInfoView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.task.VideoGiftLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActLiveSpendList;
import com.teltano.loochadroid.live.model.server.AnchorSalary;
import com.teltano.loochadroid.live.model.server.VideoBonus;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoChatFloor;
import com.teltano.loochadroid.live.model.server.VideoGift;
import com.teltano.loochadroid.live.model.server.VideoGiftList;
import com.teltano.loochadroid.live.model.server.VideoNotice;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.view.LiveRoomView;
import com.teltano.loochadroid.model.LiveAnimEvent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.dialog.CreditLessDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareLiveRoomDialog;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.OnFinishListener;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves both the chat item callbacks used by the credit dialog (onItemClick) and the presenter
 * interface that shares this class's simple name, which is why that interface is written fully
 * qualified.
 */
public class LiveRoomPresenter extends BasePresenter2<LiveRoomView> implements ChatItemListener,
        com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter<LiveRoomView> {

    /**
     * Room last passed to applyRoom, kept even when null. onRecommendResult rewrites its state
     * from the recommend type, and onPause hands it to CampusSettings.startLiveRoom.
     */
    private VideoRoom liveRoom;
    /**
     * Room carried in the intent under "cacheContent", or later fetched for sharing. When it is
     * set, initRoom applies it without a network fetch, and the share menu reads its id, qrcode
     * and messageId.
     */
    private VideoRoom cachedRoom;
    private CustomDialog mobileDataDialog;
    private CustomDialog trafficDialog;
    /**
     * Set once either the traffic dialog or the mobile-data dialog has been shown. Both dialogs
     * check it, so at most one of them appears for this presenter.
     */
    private boolean trafficDialogShown = false;
    /**
     * Highest anchorMoney seen so far from the room, a chat floor or a gift response. It only
     * grows, and each rise is pushed to showCountdown; for example 120 then 90 keeps 120 and does
     * not refresh the view.
     */
    int maxAnchorMoney = 0;
    /**
     * Number of gift-send requests in flight. onSendGift increments it before each GiftSendLoader,
     * onGiftSent decrements it, and isBusy refuses new sends once it passes 10.
     */
    private int loadingCount = 0;
    /**
     * Bonus chosen by pickNextBonus and shown. The 1024 tick reads its times, showViewers reads
     * its type, and clickLiveWave sends its id.
     */
    private VideoBonus currentBonus;

    private boolean bonusReady = true;
    /**
     * Starts true so the first connectivity broadcast after registration does not trigger a chat
     * reload. The receiver clears it after every broadcast, so only later changes reload.
     */
    private boolean networkInitialized = true;
    /**
     * Keeps tryStartStreaming from starting the stream twice on one connection. It goes back to
     * false when the network is down or the ping fails, so the next broadcast tries again.
     */
    private boolean streamStarted = false;
    /**
     * Bonuses from the last chat floor that carried any. showBonus(true) removes the current one
     * before choosing the next.
     */
    private List<VideoBonus> bonusList = new ArrayList<>();
    /**
     * Keyed by gift id plus "_URL"; the duration map beside it uses id plus "_DURATION". Both are
     * filled from the gift cursor only for gifts that have a fileUrl, and onCoverChanged reads
     * them.
     */
    private Map<String, String> giftUrlMap = new HashMap<>();
    private Map<String, Integer> giftDurationMap = new HashMap<>();
    /**
     * False from a bonus click until its result arrives, so a second tap cannot start a second
     * claim request.
     */
    boolean bonusClickable = true;

    /**
     * bonusTime of the last floor that carried bonuses. loadChatMessages sends it back with each
     * poll, or "0" while it is empty.
     */
    private String bonusTime;
    /**
     * Wall-clock time of the last bonus claim. showViewers uses it to keep claims a random 3 to 5
     * seconds apart.
     */
    long lastBonusClickTime;

    /**
     * Created without a Looper, so it posts to the thread that builds the presenter. The what
     * codes are 1024 for the bonus tick, 2048 for a chat poll and 4096 for the gift loader.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1024:
                    // Pushes the bonus times to the view each second until SNTP time passes
                    // endTime, then drops the bonus and picks the next. Example: endTime 10000 and
                    // now 9500 schedules another tick; now 10001 calls showBonus(true).
                    getView().showTimeRange(ConvertUtil.stringToLong(currentBonus.startTime), ConvertUtil.stringToLong(currentBonus.endTime), ConvertUtil.stringToLong(currentBonus.showTime), currentBonus.isShowCountdown());
                    long currentTime = SntpTimeService.getInstance().getCurrentTime();
                    long endTime = ConvertUtil.stringToLong(currentBonus.endTime);
                    if (currentTime <= endTime) {
                        handler.sendEmptyMessageDelayed(1024, 1000L);
                    } else {
                        showBonus(true);
                    }
                    break;
                case 2048:
                    // Drops any poll already queued, so a broadcast-triggered poll and the 300 ms
                    // re-poll do not stack into two requests for the same loader id.
                    removeMessages(2048);
                    loadChatMessages();
                    break;
                case 4096:
                    // Posted by initRoom after a random delay of 0 to 2 seconds; restarting under
                    // a fixed id replaces any earlier VideoGiftLoader run.
                    restartLoader(com.teltano.loochadroid.college.R.id.id_local_gift_drawable, null, new VideoGiftLoader(getContext(), LiveRoomPresenter.this));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Version of the last chat floor, sent with each poll. onChatLoaded changes it only when the
     * server returns a nonzero, different value, and only then does it re-read viewers, counts and
     * room state.
     */
    private Long versionInfo = 1L;
    /**
     * Anchor fields: filled from the intent by applyIntentExtras, then overwritten by applyRoom
     * once a room is known. userId is the anchor, not the signed-in user.
     */
    String roomId;
    String qrcode;
    String userId;
    String avatar;
    String userName;
    String messageId;
    int onlineNumber;
    String coverPath;
    /**
     * Gift from the last onSendGift that got past the login, network and busy checks. The credit
     * dialog's buttons act on it through onItemClick.
     */
    CacheLiveGift pendingGift;
    BroadcastReceiver networkReceiver;

    /**
     * vState from the last versioned chat floor. setLoading maps 4 to recommend type "93020" and
     * 32 to "93019".
     */
    private volatile int roomState;
    /**
     * Set when a floor reports vState and cleared by setLoading. Each state report can therefore
     * start at most one non-refresh recommend fetch.
     */
    private volatile boolean recommendPending = false;
    /**
     * Latest floor entries, as received. sortedChats collects the text entries in floor order, and
     * giftChats collects gifts sent by other users for animation.
     */
    List<VideoChat> floorChats;
    List<VideoChat> sortedChats = new ArrayList<>();
    List<VideoChat> giftChats = new ArrayList<>();

    /**
     * Orders chats by floor, each parsed to an int, in ascending order.
     */
    Comparator<VideoChat> floorComparator = new Comparator<VideoChat>() {
        @Override
        public int compare(VideoChat left, VideoChat right) {
            return compareChats(left, right);
        }

        public int compareChats(VideoChat left, VideoChat right) {
            return ConvertUtil.stringToInt(left.floor) - ConvertUtil.stringToInt(right.floor);
        }
    };
    /**
     * Hand-off between enqueueChats on the main thread and the background drain in startDispatch;
     * a blocking queue keeps put and take consistent across the two threads.
     */
    LinkedBlockingQueue<VideoChat> chatQueue = new LinkedBlockingQueue<VideoChat>();
    /**
     * Batch being built by the drain thread and shown by the UI thread. onNoticeLoaded also puts a
     * notice at its head.
     */
    List<VideoChat> pendingChats = new ArrayList<>();
    /**
     * True while a drain loop runs, so a second startDispatch task exits at once and leaves the
     * queue to the running loop.
     */
    boolean dispatching = false;
    /**
     * Animation queues: giftQueue gets gifts from the signed-in user, and barrageQueue gets other
     * users' gifts plus gifts confirmed by onGiftSent.
     */
    ArrayList<VideoChat> barrageQueue = new ArrayList<>();
    ArrayList<VideoChat> giftQueue = new ArrayList<>();
    /**
     * True while an animation is on screen. dispatchChats starts one only when this is false, and
     * onGiftShown clears it when both queues are empty.
     */
    boolean animating = false;
    /**
     * Zero until the first non-refresh setLoading call, which seeds it. After that it holds the
     * time of the last periodic recommend fetch, for the 3-minute spacing.
     */
    private long lastRecommendTime;
    CustomPureDialog liverInfoDialog = null;
    /**
     * True when no follow request is in flight. showGiftPanel clears it while sending and
     * onAttentionResult sets it again.
     */
    private boolean attentionPending = true;
    /**
     * "jump_ref" intent extra. showShare opens the main screen only when it parses to 1.
     */
    private String jumpRef;

    /**
     * Cursor loader over the local gift table ordered by _index; initRoom starts it, and each
     * result rebuilds the gift panel and the drawable caches.
     */
    private LoaderManager.LoaderCallbacks<Cursor> giftLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.liveGiftQueryUri);
            cursorLoader.setSortOrder("_index ASC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        // Turns every cursor row into a CacheLiveGift. If a row throws, the rows read before it
        // are still shown, and a null or empty cursor gives an empty list.
        public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
            HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
            HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
            List<CacheLiveGift> liveGifts = new ArrayList<CacheLiveGift>();
            CacheLiveGift giftvip = null;
            try {
                if (data != null && data.moveToFirst()) {
                    do {
                        CacheLiveGift cacheLiveGift = new CacheLiveGift();
                        cacheLiveGift.fromCursor(data);
                        // Only rows with a bitmap get a drawable and a cached bitmap, each keyed
                        // by gift id.
                        if (cacheLiveGift.bitmap != null) {
                            Bitmap bitmap = cacheLiveGift.bitmap;
                            Drawable drawable = new BitmapDrawable(bitmap);
                            drawables.put(cacheLiveGift.id, drawable);
                            bitmaps.put(cacheLiveGift.id, cacheLiveGift.bitmap);
                        }
                        // The gift whose id equals KISS_GIFT_ID is passed to the view separately;
                        // if several rows match, the last one wins.
                        if (TextUtils.equals(cacheLiveGift.id, VideoGift.KISS_GIFT_ID)) {
                            giftvip = cacheLiveGift;
                        }
                        if (!TextUtils.isEmpty(cacheLiveGift.fileUrl)) {
                            giftUrlMap.put(cacheLiveGift.id + "_URL", cacheLiveGift.fileUrl);
                            giftDurationMap.put(cacheLiveGift.id + "_DURATION", cacheLiveGift.frameDuration);
                        }
                        liveGifts.add(cacheLiveGift);
                    } while (data.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both caches are replaced even when empty, so gifts missing from this load lose their
            // drawables.
            BitmapUtils.setBitmapCache(bitmaps);
            TextFormatUtil.setGiftDrawables(drawables);
            getView().showGifts(liveGifts, giftvip);
        }
    };

    /**
     * Starts publishing once per connection. Offline, it only marks the stream as not started.
     * Online and not yet started, it pings a host on the high-priority pool and calls
     * startStreaming only if the ping succeeds, resetting the flag otherwise.
     */
    private void tryStartStreaming() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            streamStarted = false;
        } else {
            if (!streamStarted) {
                streamStarted = true;
                if (getView().getStreamingManager() != null) {
                    ThreadPool.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.pingHost("", 2, 2)) {
                                getView().getStreamingManager().startStreaming();
                            } else {
                                streamStarted = false;
                            }
                        }
                    });
                }
                // Runs on the calling thread at once, whatever the ping result and even without a
                // streaming manager.
                getView().stopPlayer();
            }
        }
    }

    /**
     * Runs only when logged in. It refreshes credits and loads the room with user_login set, so
     * RoomLoader routes the result to onRoomLoaded with user true, and applyRoom shows the stream
     * even when the intent carries introduce text.
     */
    private void loadRoomInfo() {
        if (LoochaCookie.isLoggedIn()) {
            // Credit refresh is skipped only for a campus admin who still needs profile
            // completion; the same test appears in initUIData, reInitUIData and onGiftSelected.
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion())
                ActionCreditProcessor.getInstance().refresh();
            CampusSettings.loadCreditPayCount(getContext());
            Bundle args = new Bundle();
            args.putString("room_id", String.valueOf(roomId));
            args.putBoolean("user_login", true);
            // A fixed loader id means a new room request replaces any request still running under
            // id_desc.
            restartLoader(com.teltano.loochadroid.R.id.id_desc, args, new RoomLoader(getContext(), this));
        }
    }

    /**
     * Always false, so initUIData always runs handleIntent.
     */
    @Override
    public boolean isFollowing() {
        return false;
    }

    /**
     * Order matters: the intent extras must be read first, because the notice reset, the owner
     * check and the room fetch all use the roomId and userId it sets. The receiver and listeners
     * are registered last.
     */
    @Override
    public void handleIntent(Intent intent) {
        applyIntentExtras(intent);
        // Resets the stored notice for the room id just read, passing "-1".
        ProcessorFactory.getProcessor(LiveRoomApi.class).setRoomNotice(roomId, "-1");
        // A logged-in viewer of someone else's room sees only themselves with zero counts until
        // the first chat floor arrives; the anchor or a guest is unmuted instead.
        if (LoochaCookie.isLoggedIn() && !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
            showSelfAsViewer();
        } else {
            getView().setMuted(false);
        }
        // Fetches a notice only in the playing or paused view state, with the progress indicator
        // shown when not playing.
        if (getView().isPlaying() || getView().isPaused()) {
            restartLoader(com.teltano.loochadroid.college.R.id.id_video_notice, null, new NoticeLoader(getContext(), this, !getView().isPlaying()));
        }
        // Null intents pass null URLs, which skips showRoomInfo but still reaches initRoom.
        showTrafficDialogThenPlay(intent != null ? intent.getStringExtra("") : null,
                intent != null ? intent.getStringExtra("") : null, intent != null ? intent.getStringExtra("") : null);
        // Seeded with the current connectivity, so when already online the first broadcast does
        // not restart streaming.
        streamStarted = NetworkUtils.isNetworkConnected(getContext());
        // On every connectivity change it reloads chat when online (but not for the first
        // broadcast), may show the mobile-data reminder, and retries streaming.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils.isNetworkConnected(getContext()) && !networkInitialized) {
                    handler.sendEmptyMessage(2048);
                }
                showMobileRemind();
                tryStartStreaming();
                networkInitialized = false;
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, filter);
        // EventBus throws when the same subscriber registers twice; initUIData registers again
        // right after calling this, so the exception is swallowed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // CallStateListener holds the presenter weakly, so the telephony service does not keep it
        // alive.
        manager.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        bonusClickable = true;
    }

    /**
     * Clears the confirmed-gift ids kept in CampusSettings, so each room starts with no gift
     * pre-approved for credit payment, then refreshes credits and handles the launching intent.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        CampusSettings.creditConfirmedGiftIds.clear();
        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion())
                ActionCreditProcessor.getInstance().refresh();
            CampusSettings.loadCreditPayCount(getContext());
        }
        if (!isFollowing()) {
            handleIntent(getContext().getIntent());
        }
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    /**
     * Runs again on re-entry without re-reading the intent. It re-enables bonus clicks and
     * refreshes credit data.
     */
    @Override
    public void reInitUIData() {
        super.reInitUIData();
        bonusClickable = true;
        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion())
                ActionCreditProcessor.getInstance().refresh();
            CampusSettings.loadCreditPayCount(getContext());
        }
    }


    /**
     * Delivered on the main thread. A favor-sync message unmutes the view, and a login-success
     * message reloads the room with the logged-in flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (TextUtils.equals(message, BroadcastActions.liveSyncFavorAction)) {
            getView().setMuted(false);
        } else if (TextUtils.equals(BroadcastActions.loginSuccessAction, message)) {
            loadRoomInfo();
        }
    }

    /**
     * Maps the active network to three kinds. WiMAX and Ethernet count as WIFI, while any other
     * connected type, and no network at all, give NO_NET.
     */
    private NetworkType getNetworkType() {
        NetworkType network = NetworkType.NO_NET;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    network = NetworkType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    network = NetworkType.WIFI;
                    break;
                default:
                    break;
            }
        }
        return network;
    }

    /**
     * The three counter methods share this object's lock, so the count stays consistent across
     * loader threads.
     */
    public synchronized void incLoading() {
        loadingCount++;
    }

    public synchronized void decLoading() {
        loadingCount--;
    }

    /**
     * Busy from 11 requests in flight; at exactly 10 a send is still allowed.
     */
    public synchronized boolean isBusy() {
        return loadingCount > 10;
    }

    /**
     * On mobile data, with the reminder enabled and no dialog shown yet, it blocks play behind a
     * dialog. OK turns the reminder off in CampusSettings, shows the stream and calls initRoom;
     * Cancel finishes the activity. Otherwise it plays at once.
     */
    private void showTrafficDialogThenPlay(final String url, final String medUrl, final String lowUrl) {
        if (!trafficDialogShown && getNetworkType().equals(NetworkType.MOBILE) && CampusSettings.trafficRemindEnabled) {
            // The dialog is built once, and its listeners capture the URLs passed on that first
            // call.
            if (trafficDialog == null) {
                trafficDialog = new CustomDialog.Builder(getContext())
                        .setTextContentRes(com.teltano.loochashareutil.R.string.live_traffic_remind_dialog)
                        .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CampusSettings.trafficRemindEnabled = false;
                                if (!TextUtils.isEmpty(url)) {
                                    getView().showRoomInfo(url, medUrl, lowUrl);
                                }
                                initRoom();
                            }
                        }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity();
                            }
                        }).build();
            }
            // Not cancelable, so the user must pick OK or Cancel; room loading waits on that
            // choice.
            trafficDialog.setCancelable(false);
            trafficDialog.setCanceledOnTouchOutside(false);
            trafficDialog.show();
            trafficDialogShown = true;
        } else {
            if (!TextUtils.isEmpty(url)) {
                getView().showRoomInfo(url, medUrl, lowUrl);
            }
            initRoom();
        }
    }

    /**
     * Called from the connectivity receiver. OK only dismisses, and the reminder stays enabled,
     * but the shared shown flag stops any further reminder for this presenter.
     */
    private void showMobileRemind() {
        if (getNetworkType().equals(NetworkType.MOBILE) && !trafficDialogShown && CampusSettings.trafficRemindEnabled) {
            if (mobileDataDialog == null) {
                mobileDataDialog = new CustomDialog.Builder(getContext())
                        .setTextContentRes(com.teltano.loochadroid.college.R.string.live_traffic_remind_dialog_3)
                        .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity();
                            }
                        }).build();
            }
            mobileDataDialog.setCancelable(false);
            mobileDataDialog.setCanceledOnTouchOutside(false);
            mobileDataDialog.show();
            trafficDialogShown = true;
        }
    }

    /**
     * For a logged-in user who may spend credits, sends the count with the room id; PraiseLoader
     * routes the reply to onViewerCount.
     */
    @Override
    public void onGiftSelected(int number) {
        if (LoochaCookie.isLoggedIn() && (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion())) {
            Bundle args = new Bundle();
            args.putString("chat_room_info", roomId);
            args.putInt("count", number);
            restartLoader(com.teltano.loochadroid.college.R.id.id_video_praise, args, new PraiseLoader(getContext(), this, !getView().isPlaying()));
        }
    }

    /**
     * Guests are sent to login, but the bonus logic below still runs. Bonus type 0 claims inside
     * its time window, type 1 opens its redirect URL, and an unparsable type becomes -1 and does
     * nothing.
     */
    @Override
    public void showViewers() {
        StatisticsAgentUtil.onEvent(getContext(), "");
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        }
        if (currentBonus != null) {
            int bonusId = ConvertUtil.stringToInt(currentBonus.type, -1);
            if (bonusId == 0) {
                long now = SntpTimeService.getInstance().getCurrentTime();
                if (now >= ConvertUtil.stringToLong(currentBonus.startTime) && now <= ConvertUtil.stringToLong(currentBonus.endTime)) {
                    // A fresh delay is drawn on every tap. Example: a 4200 ms draw with the last
                    // claim 3000 ms ago ignores the tap, while a 3100 ms draw would allow it.
                    long delayTime = (long) (Math.random() * 2000 + 3000);
                    if (bonusClickable && (System.currentTimeMillis() - lastBonusClickTime) >= delayTime) {
                        clickLiveWave();
                    }
                }
            } else if (bonusId == 1) {
                LoochaNavigation.openUrl(getContext(), currentBonus.redirect);
            }
        }
    }

    /**
     * Only a jumpRef that parses to 1 opens the main screen on tab index 3; any other value does
     * nothing.
     */
    @Override
    public void showShare() {
        if (ConvertUtil.stringToInt(jumpRef) == 1) {
            Intent intent = new Intent(getContext(), ActNewMain.class);
            intent.putExtra("tab_index", 3);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * Looks up the gift's animation URL. If present, it shows a notice with the file name (no
     * extension), the stored frame duration and the URL; gifts without a fileUrl do nothing.
     */
    @Override
    public void onCoverChanged(String id) {
        String uri = giftUrlMap.get(id + "_URL");
        if (!TextUtils.isEmpty(uri)) {
            getView().showNotice(FileUtils.getUriFileNameNoEx(uri), ConvertUtil.returnInt(giftDurationMap.get(id + "_DURATION")), uri);
        }
    }

    /**
     * Blocks further claims until onBonusClaimed and stamps the claim time before sending the room
     * and bonus ids.
     */
    private void clickLiveWave() {
        bonusClickable = false;
        lastBonusClickTime = System.currentTimeMillis();
        Bundle arg = new Bundle();
        arg.putString("room_id", roomId);
        arg.putString("bonus_id", currentBonus.id);
        restartLoader(com.teltano.loochadroid.college.R.id.id_livewave_click, arg, new BonusLoader(getContext(), this));
    }

    /**
     * Re-enables claims whatever the outcome. Status 0 with an entity toasts that text. Status
     * 90001 drops this bonus and shows the next one. Other codes change nothing more.
     */
    private void onBonusClaimed(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        bonusClickable = true;
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) && wrapper.getEntity() != null) {
            getView().showToast(wrapper.getEntity());
            StatisticsAgentUtil.onEvent(getContext(), "");
        } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(90001))) {
            showBonus(true);
        }
    }

    /**
     * Shows the returned number as the second showProgress value with 0 as the first; an empty
     * body leaves the view unchanged.
     */
    private void onViewerCount(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        destroyLoader(loader.getId());
        String viewers = wrapper.getEntity();
        if (!TextUtils.isEmpty(viewers)) {
            getView().showProgress(0L, ConvertUtil.stringToInt(viewers));
        }
    }

    /**
     * Reads the login user, so callers must first check login, as handleIntent does.
     */
    private void showSelfAsViewer() {
        List<UserInfo> viewers = new ArrayList<>();
        UserInfo self = new UserInfo();
        self.id = LoochaCookie.getLoginUser().getId();
        self.avatar = LoochaCookie.getLoginUser().avatar;
        viewers.add(self);
        getView().showUsers(viewers);
        getView().setViewerCount(0);
        getView().showDuration(1L);
    }

    /**
     * Pauses the IjkMediaPlayer the view exposes through getExtra, if any; CallStateListener calls
     * this when the phone rings while the view is not playing.
     */
    @Override
    public void loadGifts() {
        final IjkMediaPlayer ijkMediaPlayer;
        ijkMediaPlayer = (IjkMediaPlayer) getView().getExtra();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.pause();
        }
    }

    @Override
    public void refreshRoom() {
    }

    @Override
    public void closeRoom() {
    }

    /**
     * Sends one gift chat. It keeps the VideoChat it sent, so onGiftSent can fill in the sender on
     * that same object after success.
     */
    static class GiftSendLoader extends HTTPDataLoader {

        VideoChat giftChat;

        public GiftSendLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendGiftRequest();
        }

        public VideoChat sendGiftRequest() throws ConnectException, HttpException, HttpRequestStatusException {
            String roomId = getBundleArgs().getString("room_id");
            giftChat = (VideoChat) getBundleArgs().getSerializable("cache_element");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).sendChat(roomId, giftChat);
        }

        /**
         * The presenter may be gone by the time the request finishes, hence the null check before
         * the callback.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((LiveRoomPresenter) getPresenter()).onGiftSent(loader, wrapper, giftChat);
            }
        }
    }

    /**
     * Fetches the room notice in the background and hands it to onNoticeLoaded.
     */
    static class NoticeLoader extends HTTPDataLoader {

        public NoticeLoader(Context context, LiveRoomPresenter presenter, boolean showProgress) {
            super(context, presenter, showProgress);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchNotice();
        }

        public VideoNotice fetchNotice() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getVideoNotice();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((LiveRoomPresenter) getPresenter()).onNoticeLoaded(loader, wrapper);
        }

    }

    /**
     * Uses the list's timeOut, parsed to a long, as the first showProgress value; a null entity
     * changes nothing.
     */
    public void onGiftListLoaded(Loader<EntityWrapper<VideoGiftList>> loader, EntityWrapper<VideoGiftList> wrapper) {
        VideoGiftList gift = wrapper.getEntity();
        if (gift != null) {
            getView().showProgress(ConvertUtil.stringToLong(gift.timeOut), 0);
        }
    }

    /**
     * Sends the room id and the chosen count through getShareUrl. The string reply is routed to
     * onViewerCount.
     */
    static class PraiseLoader extends HTTPDataLoader {

        public PraiseLoader(Context context, LiveRoomPresenter presenter, boolean showProgress) {
            super(context, presenter, showProgress);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchPraise();
        }

        public String fetchPraise() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String roomId = args.getString("chat_room_info");
            int count = args.getInt("count");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getShareUrl(roomId, count);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((LiveRoomPresenter) getPresenter()).onViewerCount(loader, wrapper);
        }
    }

    /**
     * Skipped with no room id or when offline. In that case no re-poll is scheduled, so polling
     * resumes only when something else triggers it, such as the connectivity receiver posting
     * 2048.
     */
    public void loadChatMessages() {
        if (!TextUtils.isEmpty(roomId) && NetworkUtils.isNetworkConnected(getContext())) {
            Bundle args = new Bundle();
            args.putString("chat_room_info", roomId);
            args.putString("userId", userId);
            args.putString("versionInfo", String.valueOf(versionInfo));
            args.putString("bonus_time", !TextUtils.isEmpty(bonusTime) ? bonusTime : String.valueOf(0));
            // Under a fixed loader id, a new poll replaces one still running.
            restartLoader(com.teltano.loochadroid.college.R.id.id_live_chat, args, new ChatLoader(getContext(), this, false));
        }
    }

    /**
     * Handles one chat-floor poll. It splits the entries into text and animation queues, refreshes
     * viewers and counts when the version changes, reloads bonuses while streaming, and schedules
     * the next poll.
     */
    private void onChatLoaded(Loader<EntityWrapper<VideoChatFloor>> loader, EntityWrapper<VideoChatFloor> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null) {

            // Only status "0" is parsed, but the re-poll at the end is still scheduled for other
            // codes.
            if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
                VideoChatFloor floorList = wrapper.getEntity();
                if (floorList != null && floorList.getList() != null) {
                    floorChats = floorList.getList();
                    sortedChats.clear();
                    giftChats.clear();
                    // Entries with a user become text, and gifts among them go to the queue for
                    // their sender. Userless entries with enter "4" only update the bonus count,
                    // and those with enter "5" are kept as text; any other userless entry is
                    // dropped.
                    for (VideoChat chat : floorChats) {
                        if (chat != null && chat.user != null) {
                            if (TextUtils.equals(chat.user.getId(), LoochaCookie.getLoochaUserId())) {
                                if (ConvertUtil.stringToInt(chat.giftId) > 0) enqueueGift(chat);
                            } else {
                                if (ConvertUtil.stringToInt(chat.giftId) > 0) giftChats.add(chat);
                            }
                            sortedChats.add(chat);
                        } else if (chat != null && TextUtils.equals(chat.enter, String.valueOf(4))) {
                            getView().setBonusCount(ConvertUtil.stringToInt(chat.sendNum));
                        } else if (chat != null && TextUtils.equals(chat.enter, String.valueOf(5))) {
                            sortedChats.add(chat);
                        }
                        // Example: maxAnchorMoney 100 and an entry with 150 shows 150; a later
                        // entry with 120 changes nothing.
                        if (!TextUtils.isEmpty(chat.anchorMoney)) {
                            int anchorMoney = ConvertUtil.stringToInt(chat.anchorMoney);
                            if (anchorMoney > maxAnchorMoney) {
                                maxAnchorMoney = anchorMoney;
                                getView().showCountdown(String.valueOf(maxAnchorMoney));
                            }
                        }
                    }
                    // Sorted before queuing, so each batch reaches the view in floor order.
                    Collections.sort(sortedChats, floorComparator);
                    enqueueChats(sortedChats);
                    dispatchChats(giftChats);
                }
                Integer pNum = null;
                // Viewer and state data are read only on a new version. Example: stored 7 with v 7
                // skips this block; v 8 stores 8 and reads it.
                if (floorList != null && floorList.v != null && floorList.v != 0 && !floorList.v.equals(versionInfo)) {
                    versionInfo = floorList.v;
                    if (floorList.pNum != null) {
                        pNum = ConvertUtil.returnInt(floorList.pNum);
                    }
                    if (floorList.users != null && floorList.users.size() > 0) {
                        // Drops the anchor from the viewer list before showing it.
                        for (int index = 0; index < floorList.users.size(); index++) {
                            if (TextUtils.equals(floorList.users.get(index).id, userId)) {
                                floorList.users.remove(index);
                            }
                        }
                        getView().showUsers(floorList.users);
                        // The shown count is never below the list length: pNum 3 with 5 listed
                        // users shows 5.
                        if (floorList.pNum != null && floorList.users.size() > ConvertUtil.returnInt(floorList.pNum)) {
                            pNum = floorList.users.size();
                        }
                        if (pNum != null) {
                            getView().showDuration(pNum);
                        }
                    } else {
                        // Without a user list, a count of 0 clears the viewers and shows 0, and
                        // any other count only updates the number.
                        if (pNum != null && pNum == 0) {
                            getView().showUsers(null);
                            getView().showDuration(0L);
                        } else {
                            if (pNum != null) {
                                getView().showDuration(pNum);
                            }
                        }
                    }
                    // Only a positive favorNum updates the viewer count.
                    if (floorList.favorNum != null && ConvertUtil.returnInt(floorList.favorNum) > 0) {
                        getView().setViewerCount(ConvertUtil.returnInt(floorList.favorNum));
                    }
                    // Stored for setLoading, which turns it into at most one recommend fetch.
                    if (floorList.vState != null) {
                        roomState = floorList.vState;
                        recommendPending = true;
                    }
                }
                // Bonuses are reloaded only while the view is streaming. The list is replaced and
                // the earliest bonus is picked without dropping the current one.
                if (floorList != null && floorList.videoBonus != null && getView().isStreaming()) {
                    bonusTime = floorList.bonusTime;
                    bonusList.clear();
                    bonusList.addAll(floorList.videoBonus);
                    showBonus(false);
                }
            }
            // Polls again after 300 ms while the activity is alive and the view is playing or
            // paused; otherwise polling stops here.
            if (getContext() != null && !getContext().isFinishing() && (getView().isPlaying() || getView().isPaused())) {
                handler.sendEmptyMessageDelayed(2048, 300L);
            }
        }
    }

    /**
     * With remove set, the current bonus leaves the list first. Any pending tick is cancelled
     * before the next pick, so two tick chains never run. With none left, the range is reset to
     * -1, -1 and Long.MAX_VALUE.
     */
    private void showBonus(boolean remove) {
        if (remove) {
            bonusList.remove(currentBonus);
        }
        handler.removeMessages(1024);
        currentBonus = pickNextBonus();
        if (currentBonus != null) {
            getView().showBonus(currentBonus);
            handler.sendEmptyMessageDelayed(1024, 100L);
        } else {
            getView().showTimeRange(-1L, -1L, Long.MAX_VALUE, false);
        }
    }

    // Picks the enabled, not yet ended bonus that starts first
    private VideoBonus pickNextBonus() {
        VideoBonus bonus = null;
        if (!bonusList.isEmpty()) {
            Iterator<VideoBonus> itor = bonusList.iterator();
            long now = SntpTimeService.getInstance().getCurrentTime();
            while (itor.hasNext()) {
                VideoBonus candidate = itor.next();
                // Skips disabled bonuses and those whose end is before SNTP now; a tie on start
                // time keeps the earlier bonus in the list. Example: enabled starts 500 and 300
                // give 300.
                if (!candidate.enable() || ConvertUtil.stringToLong(candidate.endTime) < now) {
                    continue;
                }
                if (bonus == null) {
                    bonus = candidate;
                } else if (ConvertUtil.stringToLong(bonus.startTime) > ConvertUtil.stringToLong(candidate.startTime)) {
                    bonus = candidate;
                }
            }
        }
        return bonus;
    }

    /**
     * Without refresh, it fetches recommendations at once for state 4, or every 3 minutes when a
     * state report is pending, but only states 4 and 32 lead to a request. With refresh, it always
     * fetches: "93020" for state 4 and "93019" otherwise.
     */
    @Override
    public void setLoading(boolean refresh) {
        if (!refresh) {
            boolean fetchRecommend = false;
            long now = System.currentTimeMillis();
            if (roomState == 4 && recommendPending) {
                fetchRecommend = true;
                recommendPending = false;
            } else if (lastRecommendTime != 0L && now - lastRecommendTime > 3 * 60 * 1000 && recommendPending) {
                // Example: last fetch at 1000 and now 181001 is 180001 ms later, more than 180000,
                // so it fetches and restarts the window.
                fetchRecommend = true;
                recommendPending = false;
                lastRecommendTime = now;
            }

            if (fetchRecommend) {
                if (roomState == 4) {
                    Bundle arg = new Bundle();
                    arg.putString("type", "93020");
                    restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
                } else if (roomState == 32) {
                    Bundle arg = new Bundle();
                    arg.putString("type", "93019");
                    restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
                }
            }
            // The first call only starts the 3-minute window; it cannot take this branch because
            // lastRecommendTime is still 0.
            if (lastRecommendTime == 0L) {
                lastRecommendTime = now;
            }
        } else {
            if (roomState == 4) {
                Bundle arg = new Bundle();
                arg.putString("type", "93020");
                restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
            } else {
                Bundle arg = new Bundle();
                arg.putString("type", "93019");
                restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
            }
        }
    }

    @Override
    public void showRank() {

    }

    /**
     * Starts a drain only if the queue was empty before these items. If it was not, a running
     * drain is expected to pick them up.
     */
    private void enqueueChats(List<VideoChat> chats) {
        boolean needStart = chatQueue.size() <= 0;
        for (VideoChat chat : chats) {
            try {
                chatQueue.put(chat);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (needStart) {
            startDispatch();
        }
    }

    // Drains the chat queue in the background and posts batches to the view once per second
    private void startDispatch() {
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A second task finds the flag set and returns, leaving the queue to the loop
                // already running.
                if (!dispatching) {
                    dispatching = true;
                    pendingChats.clear();
                    while (chatQueue.size() > 0) {
                        if (chatQueue.size() >= 30) {
                            // Large backlogs are taken in chunks of size mod 30 plus 1. Example:
                            // 45 queued takes 16, 30 takes 1, and 59 takes 30.
                            int batchSize = chatQueue.size() % 30 + 1;
                            for (int index = 0; index < batchSize; index++) {
                                try {
                                    VideoChat chat = chatQueue.take();
                                    if (chat.user != null && TextUtils.equals(chat.user.getId(), LoochaCookie.getLoochaUserId())) {
                                        pendingChats.add(chat);
                                    } else {
                                        pendingChats.add(chat);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                VideoChat vc = chatQueue.take();
                                pendingChats.add(vc);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Collects until more than 5 entries are pending or the queue is empty,
                        // then posts the batch.
                        if (pendingChats.size() <= 5 && chatQueue.size() > 0) {
                            continue;
                        }
                        // The UI thread shows the batch and clears it; the one-second sleep that
                        // follows paces the batches the view receives.
                        getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getView().showChats(pendingChats, true);
                                pendingChats.clear();
                            }
                        });
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared once the queue is empty, so the next enqueueChats can start a new
                    // drain.
                    dispatching = false;
                }
            }
        });
    }

    /**
     * Adds every chat to the barrage queue, then starts an animation only if none is running,
     * giving the gift queue's head first chance. onGiftShown advances the queues after that.
     */
    private void dispatchChats(List<VideoChat> chats) {
        for (VideoChat chat : chats) {
            enqueueBarrage(chat);
        }
        if (!animating) {
            if (!barrageQueue.isEmpty() || !giftQueue.isEmpty()) {
                animating = true;
                if (!giftQueue.isEmpty()) {
                    getView().showChat(giftQueue.get(0));
                    giftQueue.remove(0);
                } else if (!barrageQueue.isEmpty()) {
                    getView().showChat(barrageQueue.get(0));
                    barrageQueue.remove(0);
                } else {
                    animating = false;
                }
            }
        }
    }

    /**
     * Up to four entries are simply appended. After that, an equal entry (per VideoChat.equals)
     * found by lastIndexOf after the head gets the new sendNum instead of a new slot.
     */
    private void enqueueGift(VideoChat chat) {
        if (giftQueue.size() <= 3) {
            giftQueue.add(chat);
        } else {
            int index = giftQueue.lastIndexOf(chat);
            if (index > 0) {
                giftQueue.get(index).sendNum = chat.sendNum;
            } else {
                giftQueue.add(chat);
            }
        }
    }

    /**
     * Same cap of four, but a match at any index, including the head, takes the new sendNum.
     */
    private void enqueueBarrage(VideoChat chat) {
        if (barrageQueue.size() <= 3) {
            barrageQueue.add(chat);
        } else {
            int index = barrageQueue.lastIndexOf(chat);
            if (index >= 0) {
                barrageQueue.get(index).sendNum = chat.sendNum;
            } else {
                barrageQueue.add(chat);
            }
        }
    }

    /**
     * Which queue onGiftShown tries first. It flips after each show, so gifts and barrages
     * alternate while both have entries.
     */
    boolean preferGift = true;
    /**
     * Set by onGiftHidden and cleared by the next onGiftShown; the next pick follows the same
     * order either way.
     */
    boolean switchPending = false;

    /**
     * Called when the view finishes an animation. Example: with preferGift true, gifts [g1] and
     * barrages [b1, b2], it shows g1, then b1, then b2, because the gift queue is empty by then.
     * With both queues empty it ends the animation run.
     */
    @Override
    public void onGiftShown() {
        if (barrageQueue.isEmpty() && giftQueue.isEmpty()) {
            animating = false;
            if (switchPending) {
                switchPending = false;
            }
        } else {
            if (switchPending) {
                switchPending = false;
                if (preferGift) {
                    if (!giftQueue.isEmpty()) {
                        preferGift = false;
                        getView().showChat(giftQueue.get(0));
                        giftQueue.remove(0);
                    } else if (!barrageQueue.isEmpty()) {
                        preferGift = true;
                        getView().showChat(barrageQueue.get(0));
                        barrageQueue.remove(0);
                    } else {
                        animating = false;
                    }
                } else {
                    if (!barrageQueue.isEmpty()) {
                        preferGift = true;
                        getView().showChat(barrageQueue.get(0));
                        barrageQueue.remove(0);
                    } else if (!giftQueue.isEmpty()) {
                        preferGift = false;
                        getView().showChat(giftQueue.get(0));
                        giftQueue.remove(0);
                    } else {
                        animating = false;
                    }
                }
            } else {
                if (preferGift) {
                    if (!giftQueue.isEmpty()) {
                        preferGift = false;
                        getView().showChat(giftQueue.get(0));
                        giftQueue.remove(0);
                    } else if (!barrageQueue.isEmpty()) {
                        preferGift = true;
                        getView().showChat(barrageQueue.get(0));
                        barrageQueue.remove(0);
                    } else {
                        animating = false;
                    }
                } else {
                    if (!barrageQueue.isEmpty()) {
                        preferGift = true;
                        getView().showChat(barrageQueue.get(0));
                        barrageQueue.remove(0);
                    } else if (!giftQueue.isEmpty()) {
                        preferGift = false;
                        getView().showChat(giftQueue.get(0));
                        giftQueue.remove(0);
                    } else {
                        animating = false;
                    }
                }
            }
        }
    }

    /**
     * Only marks that a hide happened; the next onGiftShown clears the mark.
     */
    @Override
    public void onGiftHidden() {
        switchPending = true;
    }

    /**
     * Follows the anchor once per pending request, and guests go to login. onAttentionResult
     * re-arms the guard whatever the result.
     */
    @Override
    public void showGiftPanel() {
        if (LoochaCookie.isLoggedIn()) {
            if (attentionPending) {
                attentionPending = false;
                Bundle args = new Bundle();
                args.putString("userId", userId);
                restartLoader(com.teltano.loochadroid.college.R.id.id_attention, args, new AttentionLoader(getContext(), this, !getView().isPlaying()));
            }
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    static class AttentionLoader extends HTTPDataLoader {

        public AttentionLoader(Context context, LiveRoomPresenter presenter, boolean showProgress) {
            super(context, presenter, showProgress);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return attend();
        }

        /**
         * Follows the creator with type "1" and returns null, so the caller judges success by the
         * status code alone.
         */
        public Void attend() throws ConnectException, HttpException, HttpRequestStatusException {
            String creatorId = getBundleArgs().getString("userId");
            String type = "1";
            ProcessorFactory.getProcessor(LiveRoomApi.class).followRoom(creatorId, type);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((LiveRoomPresenter) getPresenter()).onAttentionResult(loader, wrapper);
        }
    }

    /**
     * Closes an open anchor info dialog on a new intent; the new intent's extras are not re-read
     * here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (liverInfoDialog != null && liverInfoDialog.isShowing()) liverInfoDialog.dismiss();
    }

    /**
     * Builds the dialog once. Each time it is not showing, it starts and resumes the inner view's
     * presenter and gives it the room before showing; a call while it is showing does nothing.
     */
    @Override
    public void bindRoom(VideoRoom room) {
        if (liverInfoDialog == null) {
            LiverInfoView liverInfoView = new LiverInfoView(getContext());
            liverInfoDialog = new CustomPureDialog.Builder(getContext())
                    .addContent(liverInfoView)
                    .create();
            liverInfoDialog.setCanceledOnTouchOutside(true);
        }
        if (!liverInfoDialog.isShowing()) {
            if (liverInfoDialog.getLiverInfoView() != null) {
                liverInfoDialog.getLiverInfoView().getPresenter().onStart();
                liverInfoDialog.getLiverInfoView().getPresenter().onResume();
                liverInfoDialog.getLiverInfoView().getPresenter().setRoom(room);
            }
            liverInfoDialog.show();
        }
    }

    /**
     * One dialog around the view's silence-looker view, built by whichever of sendGift or
     * onTitleChanged runs first and reused by both.
     */
    CustomPureDialog userCardDialog;

    /**
     * Shows the user card with no user removed, after a data refresh.
     */
    @Override
    public void sendGift() {
        if (userCardDialog == null) {
            userCardDialog = new CustomPureDialog.Builder(getContext())
                    .addContent(getView().getSilenceLookerView())
                    .create();
            getView().getSilenceLookerView().setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userCardDialog != null && userCardDialog.isShowing()) {
                        userCardDialog.dismiss();
                    }
                }
            });
        }
        getView().getSilenceLookerView().getPresenter().removeUser((String) null);
        getView().getSilenceLookerView().getPresenter().refreshData();
        userCardDialog.show();
    }

    /**
     * Opens the spend list for the anchor. While playing it also passes _show_flag false. Without
     * a known anchor it does nothing.
     */
    @Override
    public void reportRoom() {
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(getContext(), ActLiveSpendList.class);
            intent.putExtra("userId", userId);
            if (getView().isPlaying()) {
                intent.putExtra("_show_flag", false);
            }
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    /**
     * Opens the user card for any user who is neither the signed-in user nor the anchor, removing
     * that user id from its presenter first.
     */
    @Override
    public void onTitleChanged(String userId) {
        if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), userId) && !TextUtils.equals(this.userId, userId)) {
            if (userCardDialog == null) {
                userCardDialog = new CustomPureDialog.Builder(getContext())
                        .addContent(getView().getSilenceLookerView())
                        .create();
                getView().getSilenceLookerView().setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userCardDialog != null && userCardDialog.isShowing()) {
                            userCardDialog.dismiss();
                        }
                    }
                });
            }
            getView().getSilenceLookerView().getPresenter().removeUser(userId);
            getView().getSilenceLookerView().getPresenter().refreshData();
            userCardDialog.show();
        }
    }

    /**
     * Loads the anchor's salary for this room; onSalaryLoaded shows the result.
     */
    @Override
    public void followAnchor() {
        Bundle args = new Bundle();
        args.putString("chat_room_info", roomId);
        restartLoader(com.teltano.loochadroid.college.R.id.id_live_end, args, new SalaryLoader(getContext(), this));
    }

    /**
     * A positive messageId opens the share dialog at once. Otherwise the room is fetched with
     * user_to_share set, and onRoomFetched opens the dialog once messageId is known.
     */
    @Override
    public void unfollowAnchor() {
        if (!TextUtils.isEmpty(messageId) && ConvertUtil.stringToLong(messageId) > 0L) {
            showShareDialog();
        } else {
            Bundle args = new Bundle();
            args.putString("room_id", String.valueOf(roomId));
            args.putBoolean("user_to_share", true);
            restartLoader(com.teltano.loochadroid.R.id.id_desc, args, new RoomLoader(getContext(), this));
        }
    }

    ShareLiveRoomDialog shareDialog;

    /**
     * Builds a new dialog each call; its share callbacks do nothing, and the message id is its
     * source.
     */
    private void showShareDialog() {
        ShareLiveRoomDialog dialog = ShareDialogFactory.createShareLiveRoomDialog(getContext(), roomId, qrcode, 4095, new ShareCallback() {
            @Override
            public void onShareResult(String key, Object data) {
            }

            @Override
            public void onShareResult(String key, int code) {
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setFetching(false);
        dialog.setSourceId(messageId);
        dialog.setDirectMode(false);
        dialog.show();
    }

    /**
     * On success it shows loading, toasts, and posts the favor-sync action, which onMessageEvent
     * turns into unmuting. On failure it toasts unless the wrapper has already shown an alert.
     * Either way, following is re-armed.
     */
    private void onAttentionResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            getView().showLoading();
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.top_ten_has_attention, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(BroadcastActions.liveSyncFavorAction);
        } else if (!wrapper.handleAlert) {
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
        }
        attentionPending = true;
    }

    static class ChatLoader extends HTTPDataLoader {

        public ChatLoader(Context context, LiveRoomPresenter presenter, boolean showProgress) {
            super(context, presenter, showProgress);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchChat();
        }

        /**
         * Reads back the four strings loadChatMessages put in the arguments, and sends them with
         * the room id.
         */
        public VideoChatFloor fetchChat() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String roomId = args.getString("chat_room_info");
            String userId = args.getString("userId");
            String versionInfo = args.getString("versionInfo");
            String bonusTime = args.getString("bonus_time");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getChatFloor(roomId, versionInfo, userId, bonusTime);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((LiveRoomPresenter) getPresenter()).onChatLoaded(loader, wrapper);
        }
    }

    /**
     * Applies a room to the view. load is true for network results and play forces the stream to
     * show. State 16 toasts and closes, 4 replays history, and 2 plays a synced file. Other states
     * show the stream URLs and then start chat polling.
     */
    private void applyRoom(VideoRoom room, boolean load, boolean play) {
        liveRoom = room;
        if (room != null && !TextUtils.isEmpty(room.anchorMoney)) {
            int anchorMoney = ConvertUtil.stringToInt(room.anchorMoney);
            if (anchorMoney > maxAnchorMoney) {
                maxAnchorMoney = anchorMoney;
                getView().showCountdown(String.valueOf(maxAnchorMoney));
            }
        }
        // The room's values replace the intent's, and states 2, 4 and 8 show a label in place of
        // the anchor name.
        if (room != null) {
            onlineNumber = room.pNum;
            userId = room.user.id;
            avatar = room.user.avatar;
            userName = room.user.name;
            messageId = String.valueOf(room.messageId);
            qrcode = room.qrcode;
            switch (room.state) {
                case 2: {
                    userName = getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_campus_orderlive_vide);
                    break;
                }
                case 4:
                case 8: {
                    userName = getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_campus_live_replay);
                    break;
                }
                default:
                    break;
            }
            getView().showGiftResult(avatar, userName, onlineNumber, room.getCoverPath());
            getView().showRoom(room);
            // Viewers who have not favored the room are muted, while the anchor or a viewer with
            // favorState 1 is unmuted.
            if (!TextUtils.equals(userId, LoochaCookie.getLoochaUserId()) && room.favorState.intValue() != 1) {
                getView().setMuted(true);
            } else {
                getView().setMuted(false);
            }
            // A cancelled room ends the screen at once, and no chat poll is scheduled.
            if (16 == room.state.intValue()) {
                ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_order_cancel_title, Toast.LENGTH_SHORT);
                getContext().finish();
            } else {
                if (room.state.intValue() == 4) {
                    playHistory(room.historyUrl);
                    // Only a network result in the paused state looks for other rooms; a cached
                    // room applied by initRoom does not.
                    if (getView().isPaused() && load) {
                        Bundle arg = new Bundle();
                        arg.putString("type", "93020");
                        restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
                    }
                } else if (room.state.intValue() == 2) {
                    // Plays the first content of type 7 whose SyncFile type is 5 and has a URI. A
                    // local file wins, and otherwise uri is used, then sub_uri.
                    if (room.content != null) {
                        for (MContent content : room.content) {
                            if (ConvertUtil.stringToInt(content.getType()) == 7) {
                                SyncFile syncFile = JsonUtil.getObject(content.getObject_data(), SyncFile.class);
                                if (syncFile != null && ConvertUtil.stringToInt(syncFile.type) == 5) {
                                    String uri = null;
                                    if (!FileUtils.isLocalFile(syncFile.local_uri)) {
                                        uri = !TextUtils.isEmpty(syncFile.uri)
                                                ? syncFile.uri : !TextUtils.isEmpty(syncFile.sub_uri) ? syncFile.sub_uri : null;
                                    } else {
                                        uri = syncFile.local_uri;
                                    }
                                    if (!TextUtils.isEmpty(uri)) {
                                        playSyncFile(uri);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The stream shows when the room has a URL and the intent has no introduce
                    // text, or when play forces it.
                    if (!TextUtils.isEmpty(room.url)) {
                        String introduce = getContext().getIntent().getStringExtra("");
                        if (TextUtils.isEmpty(introduce) || play) {
                            getView().showRoomInfo(room.url, room.medUrl, room.lowUrl);
                        }
                    }
                }
                // The first chat poll waits a random 0 to 2 seconds.
                handler.sendEmptyMessageDelayed(2048, randomDelay());
            }
        } else if (room == null || room.state.intValue() == 4) {
            // Reached only when room is null; it looks for other rooms under type "93020".
            Bundle arg = new Bundle();
            arg.putString("type", "93020");
            restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
        }
    }

    /**
     * Copies the anchor and room fields from the intent and shows them at once. A null intent
     * leaves every field as it was.
     */
    private void applyIntentExtras(Intent intent) {
        if (intent != null) {
            roomId = intent.getStringExtra("room_id");
            userId = intent.getStringExtra("userId");
            avatar = intent.getStringExtra("avatar");
            userName = intent.getStringExtra("name");
            onlineNumber = intent.getIntExtra("online_number", 0);
            coverPath = intent.getStringExtra("cover_path");
            getView().showGiftResult(avatar, userName, onlineNumber, coverPath);
            cachedRoom = (VideoRoom) intent.getSerializableExtra("cacheContent");
            // A pending value in CampusSettings is shown as the countdown, but only while playing.
            if (getView().isPlaying() && CampusSettings.pendingInteger != null) {
                int pendingInteger = CampusSettings.pendingInteger;
                getView().showCountdown(String.valueOf(pendingInteger));
            }
            jumpRef = intent.getStringExtra("jump_ref");
        }
    }

    /**
     * When the intent carries input_text, it only shows empty room info, with no room fetch and no
     * gift loading. Otherwise it uses the cached room or fetches one, then loads local gifts and,
     * after a random delay, remote gifts.
     */
    public void initRoom() {
        if (getContext().getIntent().getStringExtra("input_text") != null) {
            getView().showRoomInfo((String) null, (String) null, (String) null);
        } else {
            if (cachedRoom != null) {
                // A cached room skips the paused-state recommendation and does not force the
                // stream over introduce text.
                applyRoom(cachedRoom, false, false);
            } else {
                Bundle args = new Bundle();
                args.putString("room_id", String.valueOf(roomId));
                restartLoader(com.teltano.loochadroid.R.id.id_desc, args, new RoomLoader(getContext(), this));
            }
            restartLoader(com.teltano.loochadroid.college.R.id.id_load_local_drawable, null, giftLoaderCallbacks);
            handler.sendEmptyMessageDelayed(4096, randomDelay());
        }
    }

    /**
     * Uniform in [0, 2000) milliseconds.
     */
    private long randomDelay() {
        return (long) (Math.random() * 2000);
    }

    public void playHistory(String historyUrl) {

    }

    public void playSyncFile(String file) {

    }

    /**
     * Sets the room state from the type: 93020 gives 4, 93021 gives 16, 93018 gives 1 and 93019
     * gives 32. With status 0 and no recommend dialog open, two or more rooms show a list and
     * fewer show an error.
     */
    private void onRecommendResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper, String type) {
        destroyLoader(loader.getId());
        if (liveRoom != null) {
            if (TextUtils.equals(type, "93020")) {
                liveRoom.state = 4;
            } else if (TextUtils.equals(type, "93021")) {
                liveRoom.state = 16;
            } else if (TextUtils.equals(type, "93018")) {
                liveRoom.state = 1;
            } else if (TextUtils.equals(type, "93019")) {
                liveRoom.state = 32;
            }
        }
        if (!getView().isRecommendDialogShowing() && TextUtils.equals(wrapper.getStatusCode(), "0")) {
            List<VideoRoom> rooms = null;
            if (wrapper.getEntity() != null) {
                rooms = (List<VideoRoom>) wrapper.getEntity();
            }
            if (TextUtils.equals(type, "93020")) {
                if (rooms != null && rooms.size() >= 2) {
                    getView().showTitle(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.video_live_end));
                    getView().showRoomList(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_see_other),
                            getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_back_manview), rooms);
                } else {
                    getView().showError(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_owner_miss_2));
                }
            } else if (TextUtils.equals(type, "93018")) {
                if (rooms != null && rooms.size() >= 2) {
                    getView().showRoomList(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_room_full),
                            getContext().getResources().getString(com.teltano.loochashareutil.R.string.cancel), rooms);
                } else {
                    getView().showError(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_room_full));
                }
            } else if (TextUtils.equals(type, "93019")) {
                if (rooms != null && rooms.size() >= 2) {
                    getView().showTitle(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.video_live_host_miss));
                    getView().showRoomList(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_see_other),
                            getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_back_manview), rooms);
                } else {
                    getView().showError(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_owner_miss));
                }
            } else if (TextUtils.equals(type, "93021")) {
                if (rooms != null && rooms.size() >= 2) {
                    getView().showRoomList(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_live_order_cancel),
                            getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_back_manview), rooms);
                } else {
                    getView().showError(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.str_live_order_cancel));
                }
            } else {
                // Any other type, such as a failure status code passed on by onRoomLoaded, shows
                // the generic missing-anchor error.
                getView().showError(getContext().getResources().getString(com.teltano.loochadroid.college.R.string.live_owner_miss));
            }
        }
    }

    /**
     * On status "0" the room is applied as a network result. Any other status code is used as the
     * recommend type, so onRecommendResult picks its message from the server code.
     */
    public void onRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> wrapper, Boolean user) {
        destroyLoader(loader.getId());
        VideoRoom liveRoom = wrapper.getEntity();
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            applyRoom(liveRoom, true, user.booleanValue());
        } else {
            Bundle arg = new Bundle();
            arg.putString("type", wrapper.getStatusCode());
            restartLoader(com.teltano.loochadroid.college.R.id.id_recommend, arg, new RecommendLoader(getContext(), this));
        }
    }

    /**
     * Keeps the fetched room for later shares. A positive messageId opens the share menu with the
     * channel when toShare is set, and the plain share dialog otherwise; a missing id or a failed
     * fetch gives an error toast.
     */
    public void onRoomFetched(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> wrapper, boolean toShare, String shareKey) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            cachedRoom = wrapper.getEntity();
            messageId = String.valueOf(cachedRoom.messageId);
            if (!TextUtils.isEmpty(messageId) && ConvertUtil.stringToLong(messageId) > 0L) {
                if (toShare) {
                    showShareMenu(shareKey);
                } else {
                    showShareDialog();
                }
            } else {
                ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_room_get_error, Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_room_get_error, Toast.LENGTH_SHORT);
        }
    }

    static class SalaryLoader extends HTTPDataLoader {

        public SalaryLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchSalary();
        }

        public AnchorSalary fetchSalary() throws ConnectException, HttpException, HttpRequestStatusException {
            String roomId = getBundleArgs().getString("chat_room_info");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getAnchorSalary(roomId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((LiveRoomPresenter) getPresenter()).onSalaryLoaded(loader, wrapper);
            }
        }
    }

    /**
     * Closes the progress dialog first. With no salary in the reply, it shows a count of 1 and
     * money of 0.
     */
    private void onSalaryLoaded(Loader<EntityWrapper<AnchorSalary>> loader, EntityWrapper<AnchorSalary> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        AnchorSalary salary = wrapper.getEntity();
        String live = salary != null ? String.valueOf(salary.count) : String.valueOf(1);
        String height = salary != null ? String.valueOf(salary.money) : String.valueOf(0);
        getView().showUserInfo(live, height);
    }

    /**
     * Holds the presenter in a WeakReference, so the registered listener does not keep the
     * presenter from being collected.
     */
    static class CallStateListener extends PhoneStateListener {

        private WeakReference<LiveRoomPresenter> presenterRef;

        public CallStateListener(LiveRoomPresenter presenter) {
            this.presenterRef = new WeakReference<LiveRoomPresenter>(presenter);
        }

        /**
         * Only the ringing state acts: it pauses playback through loadGifts when the view is not
         * playing.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LiveRoomPresenter presenter = presenterRef.get();
            if (presenter != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (!presenter.getView().isPlaying()) {
                            presenter.loadGifts();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private enum NetworkType {NO_NET, WIFI, MOBILE}

    /**
     * Checks run in order: login, profile completion, a null gift, network, and the busy cap. A
     * gift that passes becomes pendingGift, then goes through the credit confirmation and the coin
     * balance check.
     */
    @Override
    public void onSendGift(final CacheLiveGift gift) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        } else if (LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
            CampusActivityManager.openProfileCompletion();
        } else if (gift != null) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT, 1);
            } else if (!isBusy()) {
                pendingGift = gift;
                // ask for confirmation first when the gift costs credit the user does not have
                if (CampusSettings.creditConfirmedGiftIds.contains(gift.id) || gift.credit <= 0 || CampusSettings.creditPayCount <= 0 || CampusSettings.getSelfProfile().getCredit_sum() >= gift.credit) {
                    // Gold coins must be positive and cover the payable price. Example: 50 coins
                    // for a price of 80 shows the balance dialog; 0 coins always does, even for a
                    // free gift.
                    int money = ConvertUtil.stringToInt(CampusSettings.getSelfProfile().realtimeInfo.goldCoin);
                    long price = gift.canPayPrice();
                    if (money > 0 && money >= price) {
                        if (pendingGift != null) {
                            VideoChat giftchat = new VideoChat();
                            giftchat.giftId = pendingGift.id;
                            giftchat.giftName = pendingGift.name;
                            giftchat.num = String.valueOf(1);
                            giftchat.total = String.valueOf(pendingGift.canPayPrice());
                            giftchat.sendType = String.valueOf(6);
                            // Credit is attached only when the payable price differs from the list
                            // price as text.
                            if (!TextUtils.equals(giftchat.total, pendingGift.price)) {
                                giftchat.credit = String.valueOf(pendingGift.credit);
                            }
                            Bundle args = new Bundle();
                            // The SNTP time serves as the token, and its digest becomes the key
                            // inside the signature.
                            String token = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
                            giftchat.sign = buildSign(giftchat.total, "1", HashUtil.digest(token), giftchat.sendType, userId);
                            giftchat.token = token;
                            args.putString("room_id", roomId);
                            args.putSerializable("cache_element", giftchat);
                            incLoading();
                            // The loader id comes from the current time, so rapid sends get
                            // separate loaders instead of replacing each other; each incLoading is
                            // paired with a decLoading in onGiftSent.
                            restartLoader((int) System.currentTimeMillis(), args, new GiftSendLoader(getContext(), this));
                        }
                    } else {
                        showBalanceDialog();
                    }
                } else {
                    CreditLessDialog creditlessDialog = new CreditLessDialog(getContext(), this);
                    creditlessDialog.setPrice(ConvertUtil.stringToLong(gift.price));
                    creditlessDialog.show();
                }
            }

        }
    }

    private CustomDialog balanceDialog;

    /**
     * Built once; OK opens the recharge screen and Cancel only closes.
     */
    private void showBalanceDialog() {
        if (balanceDialog == null) {
            balanceDialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(com.teltano.loochadroid.college.R.string.str_jd_balance_less_to_buy)
                    .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CampusActivityManager.launchIntent(getContext(), new Intent(getContext(), ActSelectRechargeType.class));
                        }
                    }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build();
        }
        balanceDialog.show();
    }

    /**
     * Ends the hosting activity; both mobile-data dialogs' Cancel buttons use it.
     */
    public void finishActivity() {
        getContext().finish();
    }

    @Override
    public void onItemClick(int position, Object data) {
    }

    /**
     * Both credit dialog buttons record the gift as confirmed and refresh the panel. OK then
     * resends it, and the confirmed id now lets it past the credit check.
     */
    @Override
    public void onItemClick(View view) {
        if (view.getId() == com.teltano.loochadroid.college.R.id.id_credit_less_ok) {
            CampusSettings.creditConfirmedGiftIds.add(pendingGift.id);
            getView().refreshGifts();
            onSendGift(pendingGift);
        } else if (view.getId() == com.teltano.loochadroid.college.R.id.id_credit_less_cancel) {
            CampusSettings.creditConfirmedGiftIds.add(pendingGift.id);
            getView().refreshGifts();
        }
    }

    // Signature sent along with a gift request
    private String buildSign(String total, String count, String key, String type, String receiver) {
        // Fields are joined in a fixed order and then digested. Example:
        // userId=U&sendType=6&count=1&total=80&otherId=A&key=K.
        StringBuffer sb = new StringBuffer();
        return HashUtil.digest(sb.append("userId=").append(LoochaCookie.getLoochaUserId())
                .append("&sendType=").append(type).append("&count=").append(count)
                .append("&total=").append(total).append("&otherId=").append(receiver).append("&key=").append(key).toString());
    }

    /**
     * Always releases the loader and the busy slot first. Any HTTP code other than 200 shows a
     * network-error toast.
     */
    private void onGiftSent(Loader<EntityWrapper<VideoChat>> loader, EntityWrapper<VideoChat> wrapper, VideoChat gift) {
        destroyLoader(loader.getId());
        decLoading();
        if (wrapper.getHttpCode() == 200) {
            String code = wrapper.getStatusCode();
            if ("0".equals(code)) {
                User user = LoochaCookie.getLoginUser();
                // The sent chat is stamped with the signed-in user and a sendNum of 1, so it can
                // animate as the user's own gift.
                gift.user = new UserInfo();
                gift.user.id = user.getId();
                gift.user.name = user.name;
                gift.user.avatar = user.avatar;
                gift.sendNum = "1";
                List<VideoChat> chats = new ArrayList<VideoChat>();
                chats.add(gift);
                VideoChat saleChat = wrapper.getEntity();
                if (saleChat != null) {
                    if (!TextUtils.isEmpty(saleChat.count)) {
                        AppFramework.dispatchEvent(1, new Object[]{});
                        CampusSettings.saveCreditPayCount(getContext(), ConvertUtil.stringToInt(saleChat.count));
                    }
                    if (!TextUtils.isEmpty(saleChat.anchorMoney)) {
                        int anchorMoney = ConvertUtil.stringToInt(saleChat.anchorMoney);
                        if (anchorMoney > maxAnchorMoney) {
                            maxAnchorMoney = anchorMoney;
                            getView().showCountdown(String.valueOf(maxAnchorMoney));
                        }
                    }

                    // Coins are lowered locally by the gift total and saved. Example: 500 coins
                    // minus a total of 80 leaves 420.
                    CacheStudent student = CampusSettings.getSelfProfile();
                    int money = ConvertUtil.stringToInt(student.realtimeInfo.goldCoin);
                    money -= ConvertUtil.stringToInt(gift.total);
                    student.realtimeInfo.goldCoin = String.valueOf(money);
                    CacheStudent.updatePreferences(student);
                    getView().resetPlayer();
                }
                // The confirmation animates only when the view is neither playing nor paused,
                // preferring the server's version of the chat.
                if (!getView().isPlaying() && !getView().isPaused()) {
                    if (saleChat != null) {
                        List<VideoChat> server = new ArrayList<VideoChat>();
                        server.add(saleChat);
                        dispatchChats(server);
                    } else {
                        dispatchChats(chats);
                    }
                }
            } else if (TextUtils.equals(String.valueOf(93016), code)) {
                // The following status codes each get their own handling: two toasts, a credit pay
                // count reset to 0, and the balance dialog.
                ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.str_err_gift_not_exist, Toast.LENGTH_SHORT, 1);
            } else if (TextUtils.equals(String.valueOf(93017), code)) {
                ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.str_err_gift_money, Toast.LENGTH_SHORT, 1);
            } else if (TextUtils.equals(String.valueOf(93029), code)) {
                CampusSettings.saveCreditPayCount(getContext(), 0);
            } else if (TextUtils.equals(String.valueOf(93031), code)) {
                AppFramework.dispatchEvent(15, new Object[0]);
                showBalanceDialog();
            } else if (!wrapper.handleAlert) {
            }
        } else {
            ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * Hands the current room to CampusSettings before the base pause.
     */
    @Override
    public void onPause() {
        CampusSettings.startLiveRoom(liveRoom);
        super.onPause();
    }

    /**
     * The channel is the share key. A cached room with a positive messageId opens the menu at
     * once; otherwise the room is fetched with the end-share flag, so onRoomFetched opens the
     * menu.
     */
    @Override
    public void onRoomIdChanged(String channel) {
        if (cachedRoom != null && cachedRoom.messageId != null && cachedRoom.messageId > 0L) {
            showShareMenu(channel);
        } else {
            Bundle args = new Bundle();
            args.putString("room_id", String.valueOf(roomId));
            args.putBoolean("user_to_share", true);
            args.putBoolean("user_end_share", true);
            if (channel != null) {
                args.putString("share_key", channel);
            }
            restartLoader(com.teltano.loochadroid.R.id.id_desc, args, new RoomLoader(getContext(), this));
        }
    }

    /**
     * Set when a QQ or Qzone share starts, so onActivityResult knows to forward the result.
     */
    boolean qqShareFlag = false;

    /**
     * Needs cachedRoom. After the dialog is set up, the finish listener runs the share matching
     * the key, and a null key shares to friends.
     */
    private void showShareMenu(final String shareKey) {
        shareDialog = ShareDialogFactory.createShareLiveRoomDialog(getContext(), String.valueOf(cachedRoom.id), cachedRoom.qrcode, 4095, new ShareCallback() {
            @Override
            public void onShareResult(String key, Object data) {
            }

            @Override
            public void onShareResult(String key, int code) {
            }
        });
        shareDialog.setFetching(false);
        shareDialog.setSourceId(String.valueOf(cachedRoom.messageId));
        shareDialog.setDirectMode(false);
        shareDialog.setFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {

                if (shareKey == null) {
                    shareDialog.shareToFriends(shareKey);
                } else if (shareKey.equals("Myspace")) {
                    shareDialog.shareToSpace(shareKey);
                } else if (shareKey.equals("group")) {
                    shareDialog.shareToGroups(shareKey);
                } else if (shareKey.equals("WeiChatSession")) {
                    shareDialog.shareToWechatFriend(shareKey);
                } else if (shareKey.equals("")) {
                    shareDialog.shareToWechatMoment(shareKey);
                } else if (shareKey.equals("Sina")) {
                    shareDialog.shareToSina(shareKey);
                } else if (shareKey.equals("QQ")) {
                    qqShareFlag = true;
                    shareDialog.shareToQQ(shareKey);
                } else if (shareKey.equals("QqQzone")) {
                    qqShareFlag = true;
                    shareDialog.shareToQzone(shareKey);
                } else if (shareKey.equals("")) {
                    shareDialog.shareToWechatMoment("");
                }
            }
        });
        shareDialog.setNotifyEnabled(true);
        shareDialog.show();
    }

    /**
     * Forwards the activity result to the Tencent SDK only after a QQ or Qzone share, and only
     * when the dialog has a QQ share object; the flag is cleared either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqShareFlag) {
            qqShareFlag = false;
            if (shareDialog.getQqShare() != null)
                Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
        }
    }

    /**
     * Static, so they are shared by every presenter. downloadingUrls keeps one download per URL
     * until it finishes or fails.
     */
    public static List<AnimDownloadTask> downloadTasks = new ArrayList<>();
    public static List<String> downloadingUrls = new ArrayList<>();

    /**
     * Synchronized, so two callers cannot both start the same URL.
     */
    @Override
    public synchronized void showMessage(String url) {
        if (!downloadingUrls.contains(url)) {
            AnimDownloadTask downloadListener = new AnimDownloadTask(getContext(), url);
            DownloadDispatcher.getInstance().addObserver(downloadListener);
            downloadTasks.add(downloadListener);
            DownloadDispatcher.getInstance().startDownload(downloadListener);
            downloadingUrls.add(url);
        }
    }

    static class AnimDownloadTask extends DefaultDownloadListener<File> {

        private Context context;
        private String url;

        public AnimDownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        /**
         * Records the download, stores the URL-to-path alias on the pool thread, and frees the
         * URL.
         */
        @Override
        public boolean onLoaded(final String uri, final File file) {
            DownloadManager.getInstance().onDownloaded(context, uri, file, false);
            ThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(LiveRoomApi.class).setRoomAlias(uri, file.getAbsolutePath());
                }
            });
            downloadingUrls.remove(uri);
            return true;
        }

        /**
         * A connect failure or a null pointer gives a network toast. Other errors give a
         * download-error toast when external storage is mounted, and an insert-SD-card toast
         * otherwise. The URL is freed, so a later event can retry it.
         */
        @Override
        public void onError3(String url, Exception e) {
            DownloadManager.getInstance().remove(url);
            if (e instanceof ConnectException || e instanceof NullPointerException)
                ToastHelper.showToast(context, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
            else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    ToastHelper.showTextToast(context, String.format(context.getString(com.teltano.loochadroid.vr.R.string.download_error_message), ""), Toast.LENGTH_SHORT);
                else
                    ToastHelper.showToast(context, com.teltano.loochadroid.college.R.string.insert_sd_card, Toast.LENGTH_SHORT);
            }
            downloadingUrls.remove(url);
        }
    }

    /**
     * The type is read on the background thread and kept on the loader, so the callback knows
     * which recommendation was asked for. The room list request itself does not depend on it.
     */
    static class RecommendLoader extends HTTPDataLoader<Object, LiveRoomPresenter> {

        String type;

        public RecommendLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            type = getBundleArgs().getString("type");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getLiveRooms();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onRecommendResult(loader, wrapper, type);
        }
    }

    /**
     * Claims one bonus for this room; onBonusClaimed handles the reply.
     */
    static class BonusLoader extends HTTPDataLoader {

        public BonusLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchBonusClick();
        }

        public String fetchBonusClick() throws ConnectException, HttpException, HttpRequestStatusException {
            String roomId = getBundleArgs().getString("room_id");
            String bonusId = getBundleArgs().getString("bonus_id");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getPayUrl(roomId, bonusId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((LiveRoomPresenter) getPresenter()).onBonusClaimed(loader, wrapper);
            }
        }
    }

    /**
     * Flags read from the arguments decide the callback: toShare goes to onRoomFetched with
     * endShare and channel, and everything else goes to onRoomLoaded with the user_login value
     * held in shareKey.
     */
    static class RoomLoader extends HTTPDataLoader {

        public RoomLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        boolean shareKey = false;
        boolean toShare = false;
        boolean endShare = false;
        String channel;

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchRoom();
        }

        public VideoRoom fetchRoom() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String roomId = args.getString("room_id");
            shareKey = args.getBoolean("user_login", false);
            toShare = args.getBoolean("user_to_share", false);
            endShare = args.getBoolean("user_end_share", false);
            channel = args.getString("share_key");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getVideoRoom(roomId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (toShare) {
                ((LiveRoomPresenter) getPresenter()).onRoomFetched(loader, wrapper, endShare, channel);
            } else {
                ((LiveRoomPresenter) getPresenter()).onRoomLoaded(loader, wrapper, Boolean.valueOf(shareKey));
            }
        }
    }

    /**
     * The paused view gets the user notice and the playing view the anchor notice; in any other
     * state nothing is shown. The notice goes to the head of the pending batch.
     */
    private void onNoticeLoaded(Loader<EntityWrapper<VideoNotice>> loader, EntityWrapper<VideoNotice> wrapper) {
        destroyLoader(loader.getId());
        VideoNotice notice = wrapper.getEntity();
        if (TextUtils.equals(wrapper.getStatusCode(), "0") && notice != null) {
            VideoChat chat = new VideoChat();
            chat.flag = 1;
            chat.user = new UserInfo();
            chat.user.name = getContext().getString(com.teltano.loochadroid.college.R.string.str_video_notice);
            if (getView().isPaused()) {
                chat.message = notice.userNotice;
            } else if (getView().isPlaying()) {
                chat.message = notice.anchorNotice;
            } else {
                return;
            }
            pendingChats.add(0, chat);
            getView().showChats(pendingChats, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unregisters from EventBus, so string and animation events stop between onStop and the next
     * registration.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on a background thread. It downloads each animation whose folder is missing or has
     * fewer files than its stored frame count, then deletes folders no URL names. A file sitting
     * at the animation path is deleted.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(LiveAnimEvent liveAnimEvent) {
        List<String> urls = liveAnimEvent.liveAnimUrls;
        if (urls != null) {
            List<String> fileNames = new ArrayList<>();
            File animDir = new File(LoochaCookie.animDir);
            if (animDir.exists()) {
                if (animDir.isDirectory()) {
                    File[] files = animDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            fileNames.add(file.getName());
                        }
                    }
                } else if (animDir.isFile()) {
                    try {
                        animDir.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            for (String url : urls) {
                String localFileName = FileUtils.getUriFileNameNoEx(url);
                // Folders are named with a leading dot before the file name without extension.
                // Each URL's folder is taken off the deletion list.
                fileNames.remove("." + localFileName);
                File oldFile = new File(LoochaCookie.animDir, "." + localFileName);
                if (oldFile.exists() && oldFile.isDirectory()) {
                    // Complete when the stored frame count is positive and the folder has at least
                    // that many files. Example: 24 frames stored with 24 files skips; 20 files
                    // downloads again.
                    int frameCount = ApplicationUtil.getInt(LoochaApplication.getInstance(), localFileName, "live_anim", 0);
                    if (frameCount > 0) {
                        File[] files = oldFile.listFiles();
                        if (files != null && files.length >= frameCount) {
                            continue;
                        }
                    }
                }
                showMessage(url);
            }
            // Remove cached animation folders that are no longer in use
            for (String fileName : fileNames) {
                // Deletes the folder's files first, since a non-empty directory cannot be deleted.
                File file = new File(LoochaCookie.animDir, fileName);
                if (file != null) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = files.length - 1; i >= 0; i--) {
                            try {
                                files[i].delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stops animations, clears the queues, destroys the chat loaders, drops all handler messages
     * and unregisters. Everything sits inside one try block, so an exception skips the remaining
     * steps, but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            animating = false;
            barrageQueue.clear();
            barrageQueue = null;
            giftQueue.clear();
            giftQueue = null;
            destroyLoader(com.teltano.loochadroid.college.R.id.id_live_chat);
            destroyLoader(com.teltano.loochadroid.college.R.id.id_real_time_info);
            if (handler != null) {
                // Removing every callback and message stops the bonus ticks and chat polls before
                // the handler is released.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (networkReceiver != null)
                getContext().unregisterReceiver(networkReceiver);
            EventBus.getDefault().unregister(this);
            BitmapUtils.clearBitmapCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
