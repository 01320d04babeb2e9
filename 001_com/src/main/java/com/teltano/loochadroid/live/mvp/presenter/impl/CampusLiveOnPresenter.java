/*
 * Drives the live-room screen for both anchor and viewers. It reads the room from the launching
 * intent or the server and starts playback, asking first when on mobile data. It then keeps the
 * room current with a chat poll that reschedules itself on the main-thread handler. Most server
 * calls run through a static HTTPDataLoader subclass whose onLoadFinished passes the result to a
 * private callback here; that callback destroys the loader and updates the LiveView. Chat results
 * feed two paths: a background queue that releases chat lines to the view in timed batches, and
 * two popup queues shown one item at a time. Gift sending chains a credit check, a wallet
 * pre-order and a pay dialog into a signed send request, while bonus countdowns, end-of-room
 * recommendations, sharing and animation downloads share the same room state.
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

import com.teltano.share.ShareItemClickListener;
import com.teltano.share.ShareListener;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSelectRechargeType;
import com.teltano.loochadroid.campuscloud.appui.view.CommonPwdView;
import com.teltano.loochadroid.campuscloud.appui.view.LiverInfoView;
import com.teltano.loochadroid.campuscloud.appui.view.listener.ItemClickCallback;
import com.teltano.loochadroid.campuscloud.mvp.api.WalletService;
import com.teltano.loochadroid.campuscloud.task.CampusLiveGiftLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DownloadListener3;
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
import com.teltano.loochadroid.live.mvp.api.LiveApi;
import com.teltano.loochadroid.live.mvp.presenter.LivePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveView;
import com.teltano.loochadroid.model.LiveAnimEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.dialog.CreditLessDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.PayPwdDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareLiveRoomDialog;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.DownloadListenerRegistry;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.mvp.presenter.content.BasePresenter2;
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
 * Serves as the view's LivePresenter, the pay dialog's password and dismiss listener, and the
 * ItemClickCallback for the recharge and credit-shortage buttons handled in onItemClick.
 */
public class CampusLiveOnPresenter extends BasePresenter2<LiveView> implements DialogInterface.OnDismissListener, CommonPwdView.OnPwdInputListener,
        ItemClickCallback, LivePresenter<LiveView> {

    /**
     * Room id from the intent; sent with the room, chat, praise, wave and gift requests.
     */
    String roomId;
    String messageId;
    int onlineNumber;
    /**
     * Anchor's user id, first from the intent and then overwritten by applyRoomInfo from the
     * room's user. It is the follow target, the otherId in the gift signature, and the id removed
     * from viewer lists.
     */
    String userId;
    String avatar;
    String userName;
    String coverPath;
    String qrcodeUrl;
    /**
     * Cleared while a follow request is in flight and set again in onAttentionResult, so repeated
     * taps send only one request.
     */
    private boolean attentionEnabled = true;
    CustomPureDialog customDialog = null;
    private CustomDialog trafficAlertDialog;
    private CustomDialog trafficRemindDialog;
    /**
     * Shared by both mobile-data dialogs; each checks it before showing and sets it after, so at
     * most one of them appears per presenter.
     */
    private boolean trafficAlertShown = false;
    CacheLiveGift selectedGift;
    /**
     * Highest anchor income seen in room info, chat floors or gift replies. The shown figure only
     * rises, so a smaller value from a later response is ignored.
     */
    int maxAnchorMoney = 0;
    /**
     * Time of the last wave click, used by onBonusClick to space clicks several seconds apart.
     */
    long lastGiftTime;
    PayPwdDialog payDialog;
    /**
     * Current wallet pre-order. It is filled either from the cached profile balance in onGiftClick
     * or by a server pre-order, and its orderId is what onPwdInput sends.
     */
    WalletPreOrder preOrder = new WalletPreOrder();
    /**
     * Number of gift send requests in flight: raised in sendGift, lowered in onGiftSent.
     */
    private int loadingCount = 0;
    private boolean firstLoad = true;
    /**
     * Keeps the first connectivity broadcast received after registration from triggering an extra
     * chat poll.
     */
    private boolean firstNetworkChange = true;
    /**
     * Set once a stream restart has been scheduled for the current connection. It is cleared on
     * disconnect or a failed ping, so each reconnect restarts streaming at most once.
     */
    private boolean resumeFlag = false;
    private VideoRoom liveRoom;
    private CustomPureDialog userListDialog;

    /**
     * Static, so shared across all presenter instances; downloadingUrls is the dedupe list checked
     * by downloadLiveAnim and emptied by the download callbacks.
     */
    public static List<LiveAnimDownloadTask> liveAnimTasks = new ArrayList<>();
    public static List<String> downloadingUrls = new ArrayList<>();

    private VideoRoom currentRoom;
    /**
     * Room state taken from the last chat floor's vState; checkRecommend compares it with 4 and 32
     * to choose the recommend type.
     */
    private volatile int liveState;
    private List<VideoBonus> bonusList = new ArrayList<>();
    private VideoBonus currentBonus;
    /**
     * Bonus time returned by the last floor that carried bonuses; refreshChat sends it back, or 0
     * before one arrives.
     */
    private String bonusTime;
    private String jumpRef;
    /**
     * Filled by giftCursorCallbacks under keys gift id + "_URL" and gift id + "_DURATION";
     * playGiftAnim reads them with the same suffixes.
     */
    private Map<String, String> giftUrls = new HashMap<>();
    private Map<String, Integer> giftDurations = new HashMap<>();
    private long lastRecommendTime;
    /**
     * Chat-floor version sent with each poll. Viewer, favour and state fields of a reply are
     * applied only when its v is non-zero and differs from this value.
     */
    private Long versionInfo = 1L;
    /**
     * Handler message codes for the bonus countdown tick, the chat poll and the delayed gift
     * reload.
     */
    private static final int MSG_START_TIMER = 1024;
    static final int MSG_REFRESH_CHAT = 2048;
    static final int MSG_REQUEST_GIFT = 4096;
    /**
     * False while a wave click request is in flight; onLiveWaveResult sets it back to true.
     */
    boolean readyFlag = true;

    @Override
    public boolean isDelayedInit() {
        return false;
    }

    /**
     * Main-thread handler that runs three loops: the one-second bonus tick, the chat poll and the
     * delayed gift list reload. onDestroy empties it and sets it to null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_TIMER:
                    getView().showBonusCountdown(ConvertUtil.stringToLong(currentBonus.startTime),
                            ConvertUtil.stringToLong(currentBonus.endTime),
                            ConvertUtil.stringToLong(currentBonus.showTime),
                            currentBonus.isShowCountdown());
                    // Ticks once per second while the SNTP clock is at or before the bonus end.
                    // Past the end, the bonus is dropped and refreshBonus picks the next one.
                    if (SntpTimeService.getInstance().getCurrentTime() <=
                            ConvertUtil.stringToLong(currentBonus.endTime)) {
                        handler.sendEmptyMessageDelayed(MSG_START_TIMER, 1000);
                    } else {
                        refreshBonus(true);
                    }
                    break;
                case MSG_REFRESH_CHAT:
                    // Drops any other queued poll, so schedules from a network change, a room load
                    // and the previous poll collapse into one chat request.
                    removeMessages(MSG_REFRESH_CHAT);
                    refreshChat();
                    break;
                case MSG_REQUEST_GIFT:
                    // Reloads the server gift list through CampusLiveGiftLoader, delayed randomly
                    // by loadLiveRoom.
                    restartLoader(R.id.id_local_gift_drawable, null, new CampusLiveGiftLoader(getContext(), CampusLiveOnPresenter.this));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called on every connectivity or login broadcast. On a connected network it schedules at most
     * one stream restart, pinging on the network executor before starting the streaming manager. A
     * failed ping or a disconnect clears resumeFlag, so the next broadcast tries again. The view
     * is told about the resume even when it has no streaming manager.
     */
    private void resumeStreaming() {
        //重新连接并resume
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (!resumeFlag) {
                resumeFlag = true;
                if (getView().getStreamingManager() != null) {
                    LogUtil.info("ActCampusLiveOnOfQiniuSDK", "resume------stream-");
                    BackgroundExecutor.getNetworkExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.pingHost("", 2, 2)) {
                                LogUtil.debug("ActCampusLiveOnOfQiniuSDK", "resume------stream---from-network---true");
                                LogUtil.info("ActCampusLiveOnOfQiniuSDK", "start(Presenter) ", getView().getStreamingManager().startStreaming());
                            } else {
                                resumeFlag = false;
                            }
                        }
                    });
                }
                getView().onNetworkResume();
            }
        } else {
            resumeFlag = false;
        }
    }

    /**
     * After login, refreshes credits unless the user is a campus admin who still must complete a
     * profile, and reloads the credit pay count. It then reloads the room with user_login set,
     * which makes onRoomLoaded pass setStreamFlag true to applyRoomInfo.
     */
    private void onLoginSuccess() {
        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
                ActionCreditProcessor.getInstance().scheduleRefresh();
            }
            CampusSettings.loadCreditPayCount(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("room_id", String.valueOf(roomId));
            bundle.putBoolean("user_login", true);
            restartLoader(R.id.id_desc, bundle, new VideoRoomLoader(getContext(), this));
        }
    }

    BroadcastReceiver networkReceiver;

    BroadcastReceiver refreshReceiver;

    /**
     * Fills the anchor fields from the intent and shows them at once, before any room request. A
     * VideoRoom cached under cacheContent lets loadLiveRoom skip the room request, and an anchor
     * also sees the last income stored in CampusSettings.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            roomId = intent.getStringExtra("room_id");
            userId = intent.getStringExtra("userId");
            avatar = intent.getStringExtra("avatar");
            userName = intent.getStringExtra("name");
            onlineNumber = intent.getIntExtra("online_number", 0);
            coverPath = intent.getStringExtra("cover_path");
            getView().showAnchorInfo(avatar, userName, onlineNumber, coverPath);
            liveRoom = (VideoRoom) intent.getSerializableExtra("cacheContent");
            if (getView().isAnchor() && CampusSettings.liveMoneyReceive != null) {
                int anchorMoney = CampusSettings.liveMoneyReceive;
                getView().showAnchorMoney(String.valueOf(anchorMoney));
            }
            jumpRef = intent.getStringExtra("jump_ref");
        }
    }

    @Override
    public void initWithIntent(Intent intent) {
        readIntentExtras(intent);
        //重置浏览总数
        ProcessorFactory.get(LiveApi.class).resetViewCount(roomId, "-1");
        // 初始化视频信息
        if (LoochaCookie.isLoggedIn() && !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
            showCurrentUserAsViewer();
        } else {
            getView().showFollowButton(false);
        }
        // 初始化公告信息
        if (getView().isAnchor() || getView().isAudience()) {
            // The notice loader reads its cache for viewers but not for the anchor.
            restartLoader(R.id.id_video_notice, null, new VideoNoticeLoader(getContext(), this, !getView().isAnchor()));
        }
        checkTrafficAndPlay(intent != null ? intent.getStringExtra("") : null, intent != null ? intent.getStringExtra("") : null, intent != null ? intent.getStringExtra("") : null);
        // Starts true when already connected, so the first connectivity broadcast does not restart
        // the stream again.
        resumeFlag = NetworkUtils.isNetworkConnected(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), BroadcastActions.liveSyncFavorAction)) {
                    getView().showFollowButton(false);
                }
            }
        };
        // 网络监听
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(BroadcastActions.loginSuccessAction, intent.getAction())) {
                    onLoginSuccess();
                } else {
                    if (NetworkUtils.isNetworkConnected(getContext())) {
                        //网络连接时候的聊天框回复显示，和流的打开关闭
                        if (!firstNetworkChange) {
                            handler.sendEmptyMessage(MSG_REFRESH_CHAT);
                        }
                    }
                    // The traffic reminder and the stream resume run on every connectivity
                    // broadcast, connected or not; each checks the network state itself.
                    showTrafficRemindAgain();
                    resumeStreaming();
                    firstNetworkChange = false;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BroadcastActions.loginSuccessAction);
        getContext().registerReceiver(networkReceiver, filter);
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(BroadcastActions.liveSyncFavorAction);
        getContext().registerReceiver(refreshReceiver, refreshFilter);
        // 电话监听
        ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneCallListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        readyFlag = true;

    }


    /**
     * 电话状态监听，来电时暂停播放
     */
    static class PhoneCallListener extends PhoneStateListener {
        private WeakReference<CampusLiveOnPresenter> presenterRef;

        public PhoneCallListener(CampusLiveOnPresenter presenter) {
            presenterRef = new WeakReference<CampusLiveOnPresenter>(presenter);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtil.debug("", "phoneState:" + state);
            CampusLiveOnPresenter presenter = presenterRef.get();
            if (presenter != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (!presenter.getView().isAnchor()) {
                            presenter.pausePlayer();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
        CampusSettings.creditSkippedGiftIds.clear();
        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
                ActionCreditProcessor.getInstance().scheduleRefresh();
            }
            CampusSettings.loadCreditPayCount(getContext());
        }
        if (!isDelayedInit()) {
            initWithIntent(getContext().getIntent());
        }
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            //忽略掉event重复注册的异常
        }
    }

    @Override
    public void reInitUIData() {
        super.reInitUIData();

        readyFlag = true;

        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
                ActionCreditProcessor.getInstance().scheduleRefresh();
            }
            CampusSettings.loadCreditPayCount(getContext());
        }
    }

    public synchronized void increaseLoadingCount() {
        loadingCount++;
    }

    public synchronized void decreaseLoadingCount() {
        loadingCount--;
    }

    public synchronized boolean isLoadingBusy() {
        // More than 10 gift sends in flight makes onGiftClick ignore taps; with 11 pending, the
        // next tap returns at once.
        return loadingCount > 10;
    }

    /**
     * 检查是否流量,是否存在链接
     */
    private void checkTrafficAndPlay(final String url, final String medUrl, final String lowUrl) {
        if (!trafficAlertShown && getNetworkType().equals(NetworkType.MOBILE)) {
            if (trafficAlertDialog == null) {
                trafficAlertDialog = new CustomDialog.Builder(getContext()).
                        setTitle(com.teltano.loochashareutil.R.string.alert_title).
                        setTextContentRes(R.string.live_traffic_remind_dialog).
                        setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                if (!TextUtils.isEmpty(url)) {
                                    getView().playStream(url, medUrl, lowUrl);
                                }
                                loadLiveRoom();
                            }
                        }).
                        setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                exitLive();
                            }
                        }).
                        build();
            }
            trafficAlertDialog.setCancelable(false);
            trafficAlertDialog.setCanceledOnTouchOutside(false);
            trafficAlertDialog.show();
            trafficAlertShown = true;
        } else {
            if (!TextUtils.isEmpty(url)) {
                getView().playStream(url, medUrl, lowUrl);
            }
            loadLiveRoom();
        }
    }

    /**
     * 切换到移动网络时提醒流量
     */
    private void showTrafficRemindAgain() {
        // Runs on every network broadcast but shows only on mobile data when no traffic dialog has
        // been shown yet, for example a room opened on Wi-Fi that later switches to mobile. OK
        // just closes it; Cancel leaves the room.
        if (getNetworkType().equals(NetworkType.MOBILE) && !trafficAlertShown) {
            if (trafficRemindDialog == null) {
                trafficRemindDialog = new CustomDialog.Builder(getContext()).
                        setTitle(com.teltano.loochashareutil.R.string.alert_title).
                        setTextContentRes(R.string.live_traffic_remind_dialog_3).
                        setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                            }
                        }).
                        setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                exitLive();
                            }
                        }).
                        build();
            }
            trafficRemindDialog.setCancelable(false);
            trafficRemindDialog.setCanceledOnTouchOutside(false);
            trafficRemindDialog.show();
            trafficAlertShown = true;
        }
    }

    /**
     * 发送点赞
     */
    @Override
    public void sendPraise(int count) {
        if (LoochaCookie.isLoggedIn()) {
            if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
                Bundle bundle = new Bundle();
                bundle.putString("chat_room_info", roomId);
                bundle.putInt("count", count);
                restartLoader(R.id.id_video_praise, bundle, new PraiseLoader(getContext(), this, !getView().isAnchor()));
            }
        }
    }


    /**
     * 点击惊喜计数器触发
     */
    @Override
    public void onBonusClick() {
        StatisticsAgentUtil.onEvent(getContext(), "");
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
        }
        if (currentBonus != null) {
            int type = ConvertUtil.stringToInt(currentBonus.type, -1);
            if (type == 0) {
                long currentTime = SntpTimeService.getInstance().getCurrentTime();
                if (currentTime >= ConvertUtil.stringToLong(currentBonus.startTime) &&
                        currentTime <= ConvertUtil.stringToLong(currentBonus.endTime)) {
                    long delay = (long) (Math.random() * 2000 + 3000);
                    if (readyFlag &&
                            System.currentTimeMillis() - lastGiftTime >= delay) {
                        sendLiveWaveClick();
                    }
                }
            } else if (type == 1) {
                LoochaNavigation.openUrl(getContext(), currentBonus.redirect);
            }
        }
    }

    @Override
    public void backToMainIfNeeded() {
        if (ConvertUtil.stringToInt(jumpRef) == 1) {
            Intent intent = new Intent(getContext(), ActNewMain.class);
            intent.putExtra("tab_index", 3);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * 如果本地元素已经加载到，直接播放，如果未加载到，不做处理
     */
    @Override
    public void playGiftAnim(String resource) {
        String url = giftUrls.get(resource + "_URL");
        if (!TextUtils.isEmpty(url)) {
            getView().playGiftAnim(FileUtils.getUriFileNameNoEx(url), ConvertUtil.returnInt(giftDurations.get(resource + "_DURATION")), url);
        }
    }

    /**
     * 发送wave click点击
     */
    private void sendLiveWaveClick() {
        // Blocks further clicks until onLiveWaveResult and stamps the time that onBonusClick
        // measures its random gap from.
        readyFlag = false;
        lastGiftTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("bonus_id", currentBonus.id);
        restartLoader(R.id.id_livewave_click, bundle, new LiveWaveClickLoader(getContext(), this));
    }

    /**
     * Status 0 with an entity shows the gift won. Status 90001 drops the current bonus and picks
     * the next through refreshBonus. Any other result only reopens clicks.
     */
    private void onLiveWaveResult(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        readyFlag = true;
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) &&
                wrapper.getEntity() != null) {
            getView().showWaveGift(wrapper.getEntity());
            StatisticsAgentUtil.onEvent(getContext(), "");
        } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(90001))) {
            refreshBonus(true);
        }
    }

    /**
     * Shows the server's praise count on the counter; an empty reply leaves the counter unchanged.
     */
    private void onPraiseCountLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> wrapper) {
        destroyLoader(loader.getId());
        String count = wrapper.getEntity();
        if (!TextUtils.isEmpty(count)) {
            getView().refreshCounter(0L, ConvertUtil.stringToInt(count));
        }
    }

    /**
     * Posts a click for the room and bonus id in the bundle and passes the string reply back to
     * onLiveWaveResult.
     */
    static class LiveWaveClickLoader extends HTTPDataLoader {

        public LiveWaveClickLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return liveWaveClickRequest();
        }

        public String liveWaveClickRequest() throws ConnectException, HttpException, HttpRequestStatusException {

            String roomId = getBundleArgs().getString("room_id");
            String token = getBundleArgs().getString("bonus_id");
            return ProcessorFactory.get(LiveApi.class).clickLiveWave(roomId, token);

        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((CampusLiveOnPresenter) getPresenter()).onLiveWaveResult(loader, wrapper);
            }

        }
    }

    /**
     * Sends a praise count for the room in the bundle; the reply string is the updated count.
     */
    static class PraiseLoader extends HTTPDataLoader {

        public PraiseLoader(Context context, CampusLiveOnPresenter presenter, boolean loadCache) {
            super(context, presenter, loadCache);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return praiseRequest();
        }

        public String praiseRequest() throws ConnectException, HttpException, HttpRequestStatusException {

            Bundle args = getBundleArgs();
            String roomId = args.getString("chat_room_info");
            int count = args.getInt("count");
            return ProcessorFactory.get(LiveApi.class).sendPraise(roomId, count);

        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((CampusLiveOnPresenter) getPresenter()).onPraiseCountLoaded(loader, wrapper);
        }
    }

    /**
     * With an input_text extra, the screen only calls playStream with nulls and loads nothing
     * else. Otherwise the room comes from the intent's cached VideoRoom or a VideoRoomLoader, and
     * the local gift table is read through giftCursorCallbacks. The server gift list reload
     * follows 0 to 2 s later.
     */
    public void loadLiveRoom() {
        if (getContext().getIntent().getStringExtra("input_text") != null) {
            getView().playStream(null, null, null);
        } else {
            if (liveRoom == null) {
                Bundle bundle = new Bundle();
                bundle.putString("room_id", String.valueOf(roomId));
                restartLoader(R.id.id_desc, bundle, new VideoRoomLoader(getContext(), this));
            } else {
                applyRoomInfo(liveRoom, false, false);
            }
            restartLoader(R.id.id_load_local_drawable, null, giftCursorCallbacks);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_GIFT, randomDelay());
        }
    }

    /**
     * Random delay in [0, 2000) ms, used to spread the gift reload and the first chat poll.
     */
    private long randomDelay() {
        return (long) (Math.random() * 2000);
    }

    @Override
    public void checkRecommend(boolean force) {
        if (force) {
            if (liveState == 4) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "93020");
                restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("type", "93019");
                restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
            }
        } else {
            long currentTime = System.currentTimeMillis();
            if (liveState == 4 && needRefresh) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "93020");
                restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
                needRefresh = false;
            } else if (lastRecommendTime != 0 && currentTime - lastRecommendTime > 3 * 60 *
                    1000 && needRefresh) {
                if (liveState == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "93020");
                    restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
                } else if (liveState == 32) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "93019");
                    restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
                }
                needRefresh = false;
                lastRecommendTime = currentTime;
            }
            if (lastRecommendTime == 0) {
                lastRecommendTime = currentTime;
            }
        }
    }

    @Override
    public void onStreamReady() {
    }

    /**
     * Placeholder viewer row holding just the logged-in user, with zero favours and a count of 1,
     * until a chat floor replaces it.
     */
    private void showCurrentUserAsViewer() {
        List<UserInfo> viewers = new ArrayList<>();
        UserInfo viewer = new UserInfo();
        viewer.id = LoochaCookie.getLoginUser().getId();
        viewer.avatar = LoochaCookie.getLoginUser().avatar;
        viewers.add(viewer);
        ((LiveView) getView()).showViewers(viewers);
        getView().showFavorCount(0);
        getView().showViewerCount(1L);
    }

    /**
     * Polls one chat floor; the bundle carries room, anchor id, last version and bonus time, and
     * the reply goes to onChatFloorLoaded.
     */
    static class ChatFloorLoader extends HTTPDataLoader {
        public ChatFloorLoader(Context context, CampusLiveOnPresenter presenter, boolean loadCache) {
            super(context, presenter, loadCache);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadChatFloor();
        }

        public VideoChatFloor loadChatFloor() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String chatRoomInfo = bundle.getString("chat_room_info");
            String userId = bundle.getString("userId");
            String versionInfo = bundle.getString("versionInfo");
            String bonusTime = bundle.getString("bonus_time");
            return ProcessorFactory.get(LiveApi.class).getChatFloor(chatRoomInfo, versionInfo, userId, bonusTime);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((CampusLiveOnPresenter) getPresenter()).onChatFloorLoaded(loader, wrapper);
        }
    }

    @Override
    public void pausePlayer() {
        IjkMediaPlayer player = (IjkMediaPlayer) getView().getPlayer();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resumePlayer() {

    }

    @Override
    public void stopPlayer() {

    }

    /**
     * Feeds the gift list's timeOut to the counter as its time value, leaving the count at 0.
     */
    public void onGiftListLoaded(Loader<EntityWrapper<VideoGiftList>> loader, EntityWrapper<VideoGiftList> wrapper) {
        VideoGiftList list = wrapper.getEntity();
        if (list != null) {
            getView().refreshCounter(ConvertUtil.stringToLong(list.timeOut), 0);
        }
    }

    /**
     * Each poll sends the room id, the anchor's userId, the last chat version and the last bonus
     * time, or 0 before one is known. Without a room id or network nothing is sent, and polling
     * pauses until something else posts MSG_REFRESH_CHAT, such as a network broadcast or a room
     * load.
     */
    public void refreshChat() {
        if (!TextUtils.isEmpty(roomId) && NetworkUtils.isNetworkConnected(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("chat_room_info", roomId);
            bundle.putString("userId", userId);
            bundle.putString("versionInfo", String.valueOf(versionInfo));
            bundle.putString("bonus_time", !TextUtils.isEmpty(bonusTime) ? bonusTime : String.valueOf(0));
            restartLoader(R.id.id_live_chat, bundle, new ChatFloorLoader(getContext(), this, false));
        }
    }

    List<VideoChat> chatFloorList;
    /**
     * A status 0 reply is sorted out per chat. The user's own gift chats go into the gift popup
     * queue; other users' gift chats go through showChats into the normal popup queue. Enter 4
     * updates the hand-click count. Chats with a user and enter 5 chats go into chatList, which is
     * sorted by floor and queued for batched display. The next poll follows 300 ms later for
     * anchor or audience views, even after a non-zero status, unless the activity is finishing.
     */
    private void onChatFloorLoaded(Loader<EntityWrapper<VideoChatFloor>> loader, EntityWrapper<VideoChatFloor> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null) {
            if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
                VideoChatFloor floor = wrapper.getEntity();
                if (floor != null && floor.getList() != null) {
                    chatFloorList = floor.getList();
                    chatList.clear();
                    giftChatList.clear();
                    for (VideoChat chat : chatFloorList) {
                        if (chat != null && chat.user != null) {
                            if (TextUtils.equals(chat.user.getId(), LoochaCookie.getLoochaUserId())) {
                                long giftId = ConvertUtil.stringToInt(chat.giftId);
                                if (giftId > 0) {
                                    enqueueGiftChat(chat);
                                }
                            } else if (ConvertUtil.stringToInt(chat.giftId) > 0) {
                                giftChatList.add(chat);
                            }
                            chatList.add(chat);
                        } else if (chat != null && TextUtils.equals(chat.enter, String.valueOf(4))) {
                            getView().showHandClick(ConvertUtil.stringToInt(chat.sendNum));
                        } else if (chat != null && TextUtils.equals(chat.enter, String.valueOf(5))) {
                            chatList.add(chat);
                        }
                        // Anchor income in any chat raises the shown total only when it exceeds
                        // the best value seen so far.
                        if (!TextUtils.isEmpty(chat.anchorMoney)) {
                            int money = ConvertUtil.stringToInt(chat.anchorMoney);
                            if (money > maxAnchorMoney) {
                                maxAnchorMoney = money;
                                getView().showAnchorMoney(String.valueOf(maxAnchorMoney));
                            }
                        }
                    }
                    Collections.sort(chatList, floorComparator);
                    enqueueChats(chatList);
                    showChats(giftChatList);
                }
                // Viewer list, counts and state are applied only when the server's v is non-zero
                // and new, so a repeated floor does not redraw them.
                if (floor != null && floor.v != null && floor.v != 0 && !floor.v.equals(versionInfo)) {
                    versionInfo = floor.v;
                    Integer pNumInteger = null;
                    if (floor.pNum != null) {
                        pNumInteger = ConvertUtil.returnInt(floor.pNum);
                    }
                    //当前显示的观众列表、头像(不包括主播)
                    if (floor.users != null && floor.users.size() > 0) {
                        // Removes the anchor from the viewer list, so only viewers are shown.
                        for (int i = 0; i < floor.users.size(); i++) {
                            if (TextUtils.equals(((UserInfo) floor.users.get(i)).id, userId)) {
                                floor.users.remove(i);
                            }
                        }
                        ((LiveView) getView()).showViewers(floor.users);
                        // The viewer count is raised to the list size when pNum is smaller; for
                        // example, pNum 3 with 5 users shows 5.
                        if (floor.pNum != null) {
                            if (floor.users.size() > ConvertUtil.returnInt(floor.pNum)) {
                                pNumInteger = floor.users.size();
                            }
                        }
                        if (pNumInteger != null) {
                            getView().showViewerCount(pNumInteger);
                        }
                    } else if (pNumInteger != null && pNumInteger == 0) {
                        ((LiveView) getView()).showViewers(null);
                        getView().showViewerCount(0L);
                    } else if (pNumInteger != null) {
                        getView().showViewerCount(pNumInteger);
                    }
                    if (floor.favorNum != null && ConvertUtil.returnInt(floor.favorNum) > 0) {
                        getView().showFavorCount(ConvertUtil.returnInt(floor.favorNum));
                    }
                    //当前视频状态
                    if (floor.vState != null) {//视频状态
                        // A new video state also marks recommendations for refresh, which the next
                        // checkRecommend acts on.
                        liveState = floor.vState;
                        needRefresh = true;
                    }
                }
                // 更新红包信息
                if (floor != null && floor.videoBonus != null && getView().isBonusEnabled()) {
                    bonusTime = floor.bonusTime;
                    bonusList.clear();
                    bonusList.addAll(floor.videoBonus);
                    refreshBonus(false);
                }
            }
            if (getContext() == null || getContext().isFinishing()) {
                return;
            }
            if (this.getView().isAnchor() || this.getView().isAudience()) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CHAT, 300);
            }
        }
    }

    /**
     * Optionally drops the current bonus, cancels the pending tick and picks again. A bonus found
     * is shown, and its countdown starts 100 ms later. With none left, the countdown gets -1 times
     * and a show time of Long.MAX_VALUE.
     */
    private void refreshBonus(boolean removeCurrent) {
        if (removeCurrent) {
            bonusList.remove(currentBonus);
        }
        handler.removeMessages(MSG_START_TIMER);
        currentBonus = pickCurrentBonus();
        if (currentBonus != null) {
            getView().showBonus(currentBonus);
            handler.sendEmptyMessageDelayed(MSG_START_TIMER, 100);
        } else {
            getView().showBonusCountdown(-1, -1, Long.MAX_VALUE, false);
        }
    }

    /**
     * Among enabled bonuses not yet ended by SNTP time, returns the one with the earliest start;
     * ties keep the first in list order. At time 150, A (start 100, end 200) and B (start 50, end
     * 300) both qualify, and B wins. An empty list returns null.
     */
    private VideoBonus pickCurrentBonus() {
        VideoBonus currentBonus = null;
        if (!bonusList.isEmpty()) {
            Iterator<VideoBonus> iterator = bonusList.iterator();
            long currentTime = SntpTimeService.getInstance().getCurrentTime();
            while (iterator.hasNext()) {
                VideoBonus bonus = iterator.next();
                if (bonus.enable() && ConvertUtil.stringToLong(bonus.endTime) >= currentTime) {
                    if (currentBonus == null) {
                        currentBonus = bonus;
                    } else if (ConvertUtil.stringToLong(currentBonus.startTime) >
                            ConvertUtil.stringToLong(bonus.startTime)) {
                        currentBonus = bonus;
                    }
                }
            }
        }
        return currentBonus;
    }

    List<VideoChat> chatList = new ArrayList<>();
    List<VideoChat> giftChatList = new ArrayList<>();
    /**
     * Orders chats by floor number ascending, parsing each floor string with
     * ConvertUtil.stringToInt.
     */
    Comparator<VideoChat> floorComparator = new Comparator<VideoChat>() {
        @Override
        public int compare(VideoChat o1, VideoChat o2) {
            return compareFloor(o1, o2);
        }

        public int compareFloor(VideoChat o1, VideoChat o2) {
            return ConvertUtil.stringToInt(o1.floor) - ConvertUtil.stringToInt(o2.floor);
        }
    };
    /**
     * Chats waiting for batched display: filled on the main thread by enqueueChats and drained by
     * startChatDispatch on the single background executor.
     */
    LinkedBlockingQueue chatQueue = new LinkedBlockingQueue();
    List<VideoChat> pendingChats = new ArrayList<>();
    boolean chatDispatching = false;

    /**
     * A dispatch run starts only when the queue was empty before this batch; otherwise the loop
     * already running takes the new chats.
     */
    private void enqueueChats(List<VideoChat> chatList) {
        boolean isNeedSet = false;
        if (chatQueue.size() <= 0) {
            isNeedSet = true;
        }
        for (VideoChat chat : chatList) {
            try {
                chatQueue.put(chat);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isNeedSet) {
            startChatDispatch();
        }
    }

    /**
     * Drains chatQueue on the single executor. With 30 or more queued it takes size % 30 + 1 at
     * once, else one at a time. Pending chats go to the view on the UI thread when more than 5 are
     * waiting or the queue is empty, followed by a 1 s sleep. Example: with 45 queued, 16 are
     * taken and shown, then the other 29 are taken one by one and shown 6 per second.
     * chatDispatching keeps a second run from looping at the same time.
     */
    private void startChatDispatch() {
        BackgroundExecutor.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {


                if (!chatDispatching) {
                    chatDispatching = true;
                    pendingChats.clear();
                    while (chatQueue.size() > 0) {
                        if (chatQueue.size() >= 30) {
                            int chatNumber = chatQueue.size() % 30 + 1;

                            for (int i = 0; i < chatNumber; i++) {
                                try {
                                    VideoChat chat = (VideoChat) chatQueue.take();

                                    if (chat.user != null && TextUtils.equals(chat.user.getId(), LoochaCookie.getLoochaUserId())) {
                                        pendingChats.add(chat);
                                    } else {
                                        pendingChats.add(chat);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            try {
                                pendingChats.add((VideoChat) chatQueue.take());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (pendingChats.size() > 5 || chatQueue.size() <= 0) {
                            getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((LiveView) getView()).addChats(pendingChats, true);
                                    pendingChats.clear();
                                }
                            });
                            try {
                                Thread.sleep(1000);   //1s
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    chatDispatching = false;
                }

            }
        });
    }

    /**
     * Popup queues shown one item at a time: giftPopupQueue holds the user's own gifts,
     * normalPopupQueue everything passed through showChats.
     */
    ArrayList<VideoChat> normalPopupQueue = new ArrayList<>();
    ArrayList<VideoChat> giftPopupQueue = new ArrayList<>();
    boolean popupShowing = false;
    /**
     * True means the gift queue is tried first for the next popup. Showing a gift sets it false
     * and showing a normal item sets it true, so the queues alternate while both hold items.
     */
    boolean lastPopupWasGift = true;
    boolean popupPending = false;

    /**
     * Queues the chats and, if no popup is showing, starts one immediately, taking the gift queue
     * first; later popups come from showNextPopup.
     */
    private void showChats(List<VideoChat> chatList) {
        for (VideoChat chat : chatList) {
            enqueueNormalChat(chat);
        }

        if (!popupShowing && (!normalPopupQueue.isEmpty() || !giftPopupQueue.isEmpty())) {
            popupShowing = true;
            if (!giftPopupQueue.isEmpty()) {
                getView().showGiftPopup(giftPopupQueue.get(0));
                giftPopupQueue.remove(0);
            } else if (!normalPopupQueue.isEmpty()) {
                getView().showGiftPopup(normalPopupQueue.get(0));
                normalPopupQueue.remove(0);
            } else {
                popupShowing = false;
            }
        }
    }

    /**
     * Entries are appended outright while the queue holds at most 3 items. Beyond that, an equal
     * entry found by lastIndexOf, which relies on VideoChat.equals, gets its sendNum updated
     * rather than being added again.
     */
    private void enqueueGiftChat(VideoChat chat) {
        if (giftPopupQueue.size() <= 3) {
            giftPopupQueue.add(chat);
        } else {
            int index = giftPopupQueue.lastIndexOf(chat);
            if (index > 0) {
                giftPopupQueue.get(index).sendNum = chat.sendNum;
            } else {
                giftPopupQueue.add(chat);
            }
        }
    }

    /**
     * Same rule as enqueueGiftChat: items are appended while the queue holds at most 3, after
     * which an equal entry has its sendNum updated instead of being duplicated.
     */
    private void enqueueNormalChat(VideoChat chat) {
        if (normalPopupQueue.size() <= 3) {
            normalPopupQueue.add(chat);
        } else {
            int index = normalPopupQueue.lastIndexOf(chat);
            if (index >= 0) {
                normalPopupQueue.get(index).sendNum = chat.sendNum;
            } else {
                normalPopupQueue.add(chat);
            }
        }
    }

    @Override
    public void showNextPopup() {
        if (normalPopupQueue.isEmpty() && giftPopupQueue.isEmpty()) {
            popupShowing = false;
            if (popupPending) {
                popupPending = false;
            }
        } else {
            if (popupPending) {
                popupPending = false;
                if (lastPopupWasGift) {
                    if (!giftPopupQueue.isEmpty()) {
                        lastPopupWasGift = false;
                        getView().showGiftPopup(giftPopupQueue.get(0));
                        giftPopupQueue.remove(0);
                    } else if (!normalPopupQueue.isEmpty()) {
                        lastPopupWasGift = true;
                        getView().showGiftPopup(normalPopupQueue.get(0));
                        normalPopupQueue.remove(0);
                    } else {
                        popupShowing = false;
                    }

                } else {
                    if (!normalPopupQueue.isEmpty()) {
                        lastPopupWasGift = true;
                        getView().showGiftPopup(normalPopupQueue.get(0));
                        normalPopupQueue.remove(0);
                    } else if (!giftPopupQueue.isEmpty()) {
                        lastPopupWasGift = false;
                        getView().showGiftPopup(giftPopupQueue.get(0));
                        giftPopupQueue.remove(0);
                    } else {
                        popupShowing = false;
                    }
                }
            } else {
                if (lastPopupWasGift) {
                    if (!giftPopupQueue.isEmpty()) {
                        lastPopupWasGift = false;
                        getView().showGiftPopup(giftPopupQueue.get(0));
                        giftPopupQueue.remove(0);
                    } else if (!normalPopupQueue.isEmpty()) {
                        lastPopupWasGift = true;
                        getView().showGiftPopup(normalPopupQueue.get(0));
                        normalPopupQueue.remove(0);
                    } else {
                        popupShowing = false;
                    }
                } else {
                    if (!normalPopupQueue.isEmpty()) {
                        lastPopupWasGift = true;
                        getView().showGiftPopup(normalPopupQueue.get(0));
                        normalPopupQueue.remove(0);
                    } else if (!giftPopupQueue.isEmpty()) {
                        lastPopupWasGift = false;
                        getView().showGiftPopup(giftPopupQueue.get(0));
                        giftPopupQueue.remove(0);
                    } else {
                        popupShowing = false;
                    }
                }

            }
        }
    }

    @Override
    public void markPopupPending() {
        popupPending = true;
    }

    @Override
    public void followAnchor() {
        if (LoochaCookie.isLoggedIn()) {
            if (attentionEnabled) {
                attentionEnabled = false;
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                restartLoader(R.id.id_attention, bundle, new AttentionLoader(getContext(), this, !getView().isAnchor()));
            }
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    /**
     * Sends a follow for the bundle's userId with value 1 and returns null; onAttentionResult
     * judges success by the wrapper's status code.
     */
    static class AttentionLoader extends HTTPDataLoader {

        public AttentionLoader(Context context, CampusLiveOnPresenter presenter, boolean loadCache) {
            super(context, presenter, loadCache);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return attentionRequest();
        }

        public Void attentionRequest() throws ConnectException, HttpException, HttpRequestStatusException {

            Bundle bundle = getBundleArgs();
            String userId = bundle.getString("userId");
            ProcessorFactory.get(LiveApi.class).setAttention(userId, "1");
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((CampusLiveOnPresenter) getPresenter()).onAttentionResult(loader, wrapper);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    @Override
    public void showLiverInfo(VideoRoom video) {
        if (customDialog == null) {
            LiverInfoView liverInfoView = new LiverInfoView(getContext());
            customDialog = new CustomPureDialog.Builder(getContext()).addView(liverInfoView).build();
            customDialog.setCanceledOnTouchOutside(true);
        }
        if (!customDialog.isShowing()) {
            if (customDialog.getLiverInfo() != null) {
                customDialog.getLiverInfo().getPresenter().onStart();
                customDialog.getLiverInfo().getPresenter().onResume();
                customDialog.getLiverInfo().getPresenter().setVideoRoom(video);
            }
            customDialog.show();
        }
    }

    @Override
    public void showUserList() {
        if (userListDialog == null) {
            userListDialog = new CustomPureDialog.Builder(getContext()).addView(getView().getUserInfoView()).build();
            getView().getUserInfoView().setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userListDialog != null && userListDialog.isShowing()) {
                        userListDialog.dismiss();
                    }
                }
            });
        }
        getView().getUserInfoView().getPresenter().setUserId(null);
        getView().getUserInfoView().getPresenter().refreshData();
        userListDialog.show();
    }

    @Override
    public void openSpendList() {
        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(getContext(), ActLiveSpendList.class);
            intent.putExtra("userId", userId);
            if (getView().isAnchor()) {
                intent.putExtra("_show_flag", false);
            }
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public void showUserInfo(String userId) {
        if (TextUtils.equals(LoochaCookie.getLoochaUserId(), userId) || TextUtils.equals(this.userId, userId)) {
            return;
        }
        if (userListDialog == null) {
            userListDialog = new CustomPureDialog.Builder(getContext()).addView(getView().getUserInfoView()).build();
            getView().getUserInfoView().setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userListDialog != null && userListDialog.isShowing()) {
                        userListDialog.dismiss();
                    }
                }
            });
        }
        getView().getUserInfoView().getPresenter().setUserId(userId);
        getView().getUserInfoView().getPresenter().refreshData();
        userListDialog.show();
    }

    @Override
    public void requestLiveEnd() {
        Bundle bundle = new Bundle();
        bundle.putString("chat_room_info", roomId);
        restartLoader(R.id.id_live_end, bundle, new AnchorSalaryLoader(getContext(), this));
    }

    @Override
    public void shareLiveRoom() {
        if (!TextUtils.isEmpty(messageId) && ConvertUtil.stringToLong(messageId) > 0) {
            showShareDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("room_id", String.valueOf(roomId));
            bundle.putBoolean("user_to_share", true);
            restartLoader(R.id.id_desc, bundle, new VideoRoomLoader(getContext(), this));
        }
    }

    /**
     * 推广分享直播
     */
    private void showShareDialog() {
        LogUtil.debug("casey", "shareLiveRoom");
        ShareLiveRoomDialog shareDialog = ShareDialogFactory.createLiveRoomDialog(getContext(), roomId, qrcodeUrl, 4095, new ShareListener() {

            @Override
            public void onSuccess(String source, Object extra) {
            }

            @Override
            public void onError(String source, int error) {

            }
        });
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setInnerShareEnabled(false);
        shareDialog.setMessageId(messageId);
        shareDialog.setReportEnabled(false);
        shareDialog.show();
    }

    /**
     * The bundle's type is not sent to the server. It is kept on the loader and passed back, so
     * onRecommendLoaded knows which end screen to build.
     */
    static class RecommendLoader extends HTTPDataLoader<Object, CampusLiveOnPresenter> {

        public RecommendLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        String type;

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            type = bundle.getString("type");
            return ProcessorFactory.get(LiveApi.class).getRecommendList();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onRecommendLoaded(loader, wrapper, type);
        }
    }

    /**
     * Loads the room notice; onNoticeLoaded turns it into a chat line.
     */
    static class VideoNoticeLoader extends HTTPDataLoader {

        public VideoNoticeLoader(Context context, CampusLiveOnPresenter presenter, boolean loadCache) {
            super(context, presenter, loadCache);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadVideoNotice();
        }

        public VideoNotice loadVideoNotice() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.get(LiveApi.class).getVideoNotice();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((CampusLiveOnPresenter) getPresenter()).onNoticeLoaded(loader, wrapper);
        }
    }

    /**
     * On status 0 the follow button updates, a toast confirms, and liveSyncFavorAction is
     * broadcast, which this presenter's refreshReceiver also catches to hide the follow button.
     * Failures toast only when the wrapper has not already alerted. attentionEnabled is reset
     * either way.
     */
    private void onAttentionResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            getView().onFollowSuccess();
            ToastHelper.showToast(getContext(), R.string.top_ten_has_attention, Toast.LENGTH_SHORT);
            // 通知关注主页刷新列表
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.liveSyncFavorAction);
            getContext().sendBroadcast(intent);
        } else {
            if (!wrapper.handleAlert) {
                ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
            }
        }
        attentionEnabled = true;
    }

    /**
     * Shared room update for cached and fetched rooms. It copies the anchor, message and QR
     * fields, relabels the anchor name for states 2, 4 and 8, and shows the room. State 16 leaves
     * the screen. State 4 goes to playHistory and, for a viewer with server data, the 93020
     * recommend list. State 2 looks for music, and other states play the live stream. Apart from
     * state 16, a chat poll follows 0 to 2 s later.
     */
    private void applyRoomInfo(VideoRoom video, boolean fromServer, boolean setStreamFlag) {
        currentRoom = video;
        if (video != null && !TextUtils.isEmpty(video.anchorMoney)) {
            int money = ConvertUtil.stringToInt(video.anchorMoney);
            if (money > maxAnchorMoney) {
                maxAnchorMoney = money;
                getView().showAnchorMoney(String.valueOf(maxAnchorMoney));
            }
        }
        if (video != null) {
            onlineNumber = video.pNum;
            userId = ((UserInfo) video.user).id;
            avatar = ((UserInfo) video.user).avatar;
            userName = ((UserInfo) video.user).name;
            messageId = String.valueOf(video.messageId);
            qrcodeUrl = video.qrcode;
            switch (video.state) {
                case 2:
                    userName = getContext().getResources().
                            getString(R.string.str_campus_orderlive_vide);
                    break;
                case 4:
                case 8:
                    userName = getContext().getResources().
                            getString(R.string.str_campus_live_replay);
                    break;
                default:
                    break;
            }
            getView().showAnchorInfo(avatar, userName, onlineNumber, video.getCoverPath());
            getView().showRoom(video);
            // The follow button is hidden for the anchor's own room and for rooms already followed
            // (favorState 1).
            if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId()) ||
                    video.favorState == 1) {
                getView().showFollowButton(false);
            } else {
                getView().showFollowButton(true);
            }
            if (16 == video.state) {
                ToastHelper.showToast(getContext(), R.string.str_live_order_cancel_title, Toast.LENGTH_SHORT);
                getContext().finish();
            } else {
                if (video.state == 4) {
                    playHistory(video.historyUrl);
                    if (getView().isAudience() && fromServer) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "93020");
                        restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
                    }
                } else if (video.state == 2) {
                    if (video.content != null) {
                        MContent musicContent;
                        // Plays the first content item of type 7 whose SyncFile has type 5 and a
                        // usable address: local_uri when FileUtils treats it as local, else uri,
                        // else sub_uri.
                        for (MContent content : video.content) {
                            if (ConvertUtil.stringToInt(content.getType()) == 7) {
                                musicContent = content;
                                SyncFile file = JsonUtil.getObject(musicContent.getObject_data(), SyncFile.class);
                                if (file != null) {
                                    if (ConvertUtil.stringToInt(file.type) == 5) {
                                        String playUrl = null;
                                        if (!FileUtils.isLocalFile(file.local_uri)) {
                                            if (!TextUtils.isEmpty(file.uri)) {
                                                playUrl = file.uri;
                                            } else if (!TextUtils.isEmpty(file.sub_uri)) {
                                                playUrl = file.sub_uri;
                                            }
                                        } else {
                                            playUrl = file.local_uri;
                                        }
                                        if (!TextUtils.isEmpty(playUrl)) {
                                            playMusic(playUrl);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // setStreamFlag, true after a login reload, forces playStream whenever the
                    // room has a url.
                    if (!TextUtils.isEmpty(video.url) &&
                            (TextUtils.isEmpty(getContext().getIntent().getStringExtra("")) ||
                                    setStreamFlag)) {
                        getView().playStream(video.url, video.medUrl, video.lowUrl);
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CHAT, randomDelay());
            }

        } else if (video == null || video.state == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "93020");
            restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
        }

    }

    /**
     * Flags are copied from the bundle during the background load and read in onLoadFinished.
     * user_to_share sends the result to onShareRoomLoaded with the end-share flag and share key;
     * anything else goes to onRoomLoaded with the login flag.
     */
    static class VideoRoomLoader extends HTTPDataLoader {

        boolean userLogin = false;
        boolean userToShare = false;
        boolean userEndShare = false;
        String shareKey;

        public VideoRoomLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadVideoRoom();
        }

        public VideoRoom loadVideoRoom() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String roomId = bundle.getString("room_id");
            userLogin = bundle.getBoolean("user_login", false);
            userToShare = bundle.getBoolean("user_to_share", false);
            userEndShare = bundle.getBoolean("user_end_share", false);
            shareKey = bundle.getString("share_key");
            return ProcessorFactory.get(LiveApi.class).getVideoRoom(roomId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (userToShare) {
                ((CampusLiveOnPresenter) getPresenter()).onShareRoomLoaded(loader, wrapper, userEndShare, shareKey);
            } else {
                ((CampusLiveOnPresenter) getPresenter()).onRoomLoaded(loader, wrapper, Boolean.valueOf(userLogin));
            }
        }
    }

    /**
     * Set by chat floors that carry a vState and cleared once checkRecommend has sent a request.
     */
    private volatile boolean needRefresh = false;

    /**
     * First records the state implied by the type on currentRoom (93020 to 4, 93021 to 16, 93018
     * to 1, 93019 to 32). Then, if the end view is not yet shown and the status is 0, it builds
     * the end screen. Two or more recommended rooms give a list with buttons; fewer give a plain
     * message. A raw failure code passed in by onRoomLoaded matches no type and gets the default
     * message.
     */
    private void onRecommendLoaded(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper, String type) {
        destroyLoader(loader.getId());
        if (currentRoom != null) {
            if (TextUtils.equals(type, "93020")) {
                currentRoom.state = 4;
            } else if (TextUtils.equals(type, "93021")) {
                currentRoom.state = 16;
            } else if (TextUtils.equals(type, "93018")) {
                currentRoom.state = 1;
            } else if (TextUtils.equals(type, "93019")) {
                currentRoom.state = 32;
            }
        }
        if (!getView().isEndShown() && TextUtils.equals(wrapper.getStatusCode(), "0")) {
            List<Object> object = null;
            if (wrapper.getEntity() != null) {
                object = (List<Object>) wrapper.getEntity();
            }
            if (TextUtils.equals(type, "93020")) {
                if (object != null && object.size() >= 2) {
                    getView().showEndTitle(getContext().getResources().
                            getString(R.string.video_live_end));
                    ((LiveView) getView()).showRecommend(getContext().getResources().
                                    getString(R.string.live_see_other),
                            getContext().getResources().
                                    getString(R.string.live_back_manview), object);
                } else {
                    getView().showEndMessage(getContext().getResources().
                            getString(R.string.live_owner_miss_2));
                }
            } else if (TextUtils.equals(type, "93018")) {
                if (object != null && object.size() >= 2) {
                    ((LiveView) getView()).showRecommend(getContext().getResources().
                                    getString(R.string.live_room_full), getContext().getResources()
                                    .getString(com.teltano.loochashareutil.R.string.cancel),
                            object);
                } else {
                    getView().showEndMessage(getContext().getResources().
                            getString(R.string.live_room_full));

                }
            } else if (TextUtils.equals(type, "93019")) {
                if (object != null && object.size() >= 2) {
                    getView().showEndTitle(getContext().getResources().
                            getString(R.string.video_live_host_miss));
                    ((LiveView) getView()).showRecommend(getContext().getResources().
                                    getString(R.string.live_see_other),
                            getContext().getResources().
                                    getString(R.string.live_back_manview), object);
                } else {
                    getView().showEndMessage(getContext().getResources().
                            getString(R.string.live_owner_miss));
                }
            } else if (TextUtils.equals(type, "93021")) {
                if (object != null && object.size() >= 2) {
                    ((LiveView) getView()).showRecommend(getContext().getResources().
                                    getString(R.string.str_live_order_cancel),
                            getContext().getResources().
                                    getString(R.string.live_back_manview), object);
                } else {
                    getView().showEndMessage(getContext().getResources().
                            getString(R.string.str_live_order_cancel));
                }
            } else {
                getView().showEndMessage(getContext().getResources().
                        getString(R.string.live_owner_miss));
            }
        }
    }

    /**
     * Caches the room in liveRoom, so a later endShare can skip the request. With a positive
     * messageId it opens the end-share or normal share dialog; otherwise it shows the room error
     * toast.
     */
    public void onShareRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> wrapper, boolean userShare, String shareKey) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            liveRoom = wrapper.getEntity();
            messageId = String.valueOf(liveRoom.messageId);
            if (!TextUtils.isEmpty(messageId) && ConvertUtil.stringToLong(messageId) > 0) {
                if (userShare) {
                    showEndShareDialog(shareKey);
                } else {
                    showShareDialog();
                }
            } else {
                ToastHelper.showToast(this.getContext(), R.string.str_live_room_get_error, Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(this.getContext(), R.string.str_live_room_get_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Status 0 applies the room. Any other status is passed on as the recommend type, so the
     * server's code picks the end screen in onRecommendLoaded.
     */
    public void onRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> wrapper, Boolean userLogin) {
        destroyLoader(loader.getId());
        VideoRoom video = wrapper.getEntity();
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            applyRoomInfo(video, true, userLogin.booleanValue());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("type", wrapper.getStatusCode());
            restartLoader(R.id.id_recommend, bundle, new RecommendLoader(getContext(), this));
        }
    }

    public void playHistory(String historyUrl) {

    }

    public void playMusic(String url) {

    }

    /**
     * Turns the notice into a chat line with flag 1, a sender named from str_video_notice, and the
     * viewer or anchor text. Views that are neither get nothing. The line is put first in
     * pendingChats, and that list is pushed to the view.
     */
    private void onNoticeLoaded(Loader<EntityWrapper<VideoNotice>> loader, EntityWrapper<VideoNotice> wrapper) {
        destroyLoader(loader.getId());
        VideoNotice notice = wrapper.getEntity();
        if (TextUtils.equals(wrapper.getStatusCode(), "0") && notice != null) {
            VideoChat chat = new VideoChat();
            chat.flag = 1;
            chat.user = new UserInfo();
            ((UserInfo) chat.user).name = getContext().getString(R.string.str_video_notice);
            if (getView().isAudience()) {
                chat.message = notice.userNotice;
            } else {
                if (!getView().isAnchor()) {
                    return;
                }
                chat.message = notice.anchorNotice;
            }
            pendingChats.add(0, chat);
            ((LiveView) getView()).addChats(pendingChats, true);
        }
    }

    private enum NetworkType {
        NO_NET,
        WIFI,
        MOBILE
    }

    /**
     * Ethernet, Wi-Fi and WiMAX count as WIFI and mobile as MOBILE. Any other type, or no active
     * connection, is NO_NET, which the traffic checks treat like Wi-Fi.
     */
    private NetworkType getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        NetworkType netWorkType = NetworkType.NO_NET;
        if (info != null && info.isConnectedOrConnecting()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    netWorkType = NetworkType.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    netWorkType = NetworkType.MOBILE;
                    break;
                default:
                    break;
            }
        }
        return netWorkType;
    }

    /**
     * Reads the local gift table in _index order. Each row's bitmap is kept as a drawable for text
     * rendering, the row matching VideoGift.KISS_GIFT_ID is noted, and animation url and frame
     * duration are recorded for playGiftAnim. An exception stops the scan, but the gifts read so
     * far are still published to BitmapUtils, TextFormatUtil and the view.
     */
    private LoaderManager.LoaderCallbacks<Cursor> giftCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(FeatureUris.LIVE_GIFT_URI);
            loader.setSortOrder("_index ASC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            HashMap<String, Drawable> drawables = new HashMap<>();
            HashMap<String, Bitmap> bitmaps = new HashMap<>();
            List<CacheLiveGift> gifts = new ArrayList<>();
            CacheLiveGift kissGift = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CacheLiveGift gift = new CacheLiveGift();
                            gift.fromCursor(cursor);
                            if (gift.bitmap != null) {
                                Bitmap bitmap = gift.bitmap;
                                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                drawables.put(gift.id, drawable);
                                bitmaps.put(gift.id, gift.bitmap);
                            }
                            if (TextUtils.equals(gift.id, VideoGift.KISS_GIFT_ID)) {
                                kissGift = gift;
                            }
                            // 记录礼物动画地址和帧时长
                            if (!TextUtils.isEmpty(gift.fileUrl)) {
                                giftUrls.put(gift.id + "_URL", gift.fileUrl);
                                giftDurations.put(gift.id + "_DURATION", gift.frameDuration);
                            }
                            gifts.add(gift);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BitmapUtils.setBitmapCache(bitmaps);
            TextFormatUtil.setGiftDrawables(drawables);
            ((LiveView) getView()).showGifts(gifts, kissGift);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the EventBus registration made in initUIData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(LiveAnimEvent event) {
        LogUtil.debug("CampusLiveOnPresenter", "start check download live anmi thread");
        List<String> liveAnimUrls = event.liveAnimUrls;
        if (liveAnimUrls != null) {
            List<String> localLiveAnmis = new ArrayList<>();
            File rootFile = new File(LoochaCookie.LIVE_ANIM_PATH);
            if (rootFile.exists()) {
                if (rootFile.isDirectory()) {
                    final File[] files = rootFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            localLiveAnmis.add(file.getName());
                            LogUtil.debug("CampusLiveOnPresenter", "local downloaded live anmi, name is", file.getName());
                        }
                    }
                } else if (rootFile.isFile()) {
                    // A plain file at the root path is deleted.
                    try {
                        rootFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            for (String url : liveAnimUrls) {
                String localLiveAnmiFileName = FileUtils.getUriFileNameNoEx(url);
                localLiveAnmis.remove("." + localLiveAnmiFileName);
                File localLiveAnmiFile = new File(LoochaCookie.LIVE_ANIM_PATH, "." + localLiveAnmiFileName);
                if (localLiveAnmiFile.exists() && localLiveAnmiFile.isDirectory()) {
                    int count = SystemUtil.getInt2(LoochaApplication.getInstance(), localLiveAnmiFileName, "live_anim", 0);
                    // A stored count of 0 never counts as complete, so the animation is downloaded
                    // again.
                    if (count > 0) {
                        File[] files = localLiveAnmiFile.listFiles();
                        if (files != null && files.length >= count) {
                            continue;
                        }
                    }
                }
                downloadLiveAnim(url);
            }
            for (String fileName : localLiveAnmis) {
                LogUtil.debug("CampusLiveOnPresenter", "need delete local downloaded live anmi, name is " + fileName);
                File localLiveAnmiFile = new File(LoochaCookie.LIVE_ANIM_PATH, fileName);
                if (localLiveAnmiFile != null) {
                    File[] emoteFiles = localLiveAnmiFile.listFiles();
                    if (emoteFiles != null && emoteFiles.length > 0) {
                        for (int i = emoteFiles.length - 1; i >= 0; i--) {
                            try {
                                emoteFiles[i].delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        localLiveAnmiFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            popupShowing = false;
            normalPopupQueue.clear();
            normalPopupQueue = null;
            giftPopupQueue.clear();
            giftPopupQueue = null;
            destroyLoader(R.id.id_live_chat);
            destroyLoader(R.id.id_real_time_info);
            handler.removeCallbacksAndMessages(null);
            handler = null;
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
            if (refreshReceiver != null) {
                getContext().unregisterReceiver(refreshReceiver);
            }
            BitmapUtils.clearBitmapCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onGiftClick(CacheLiveGift gift) {
        if (!LoochaCookie.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        if (LoochaCookie.isCampusAdmin() &&
                LoochaCookie.needsProfileCompletion()) {
            CampusActivityManager.openProfileCompletion();
            return;
        }
        if (gift != null) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT, 1);
                return;
            }
            if (isLoadingBusy()) {
                return;
            }
            selectedGift = gift;
            if (!CampusSettings.creditSkippedGiftIds.contains(gift.id)) {
                if (gift.credit > 0 && CampusSettings.creditPayCount > 0) {
                    if (CampusSettings.getSelfProfile().getCredit_sum() < gift.credit) {
                        CreditLessDialog creditLessDialog = new CreditLessDialog(getContext(), this);
                        creditLessDialog.setPrice(ConvertUtil.stringToLong(gift.price));
                        creditLessDialog.show();
                        return;
                    }
                }
            }
            CacheStudent.RealtimeInfo info = CampusSettings.getSelfProfile().realtimeInfo;
            long balance = info.money;
            long balanceLimit = info.limitMoney;
            long giftPrice = gift.canPayPrice();
            String littlePayPwd = CampusSettings.getPayToken();
            if (TextUtils.isEmpty(littlePayPwd) ||
                    balance <= 0 ||
                    balanceLimit <= 0 ||
                    balance < giftPrice ||
                    giftPrice > balanceLimit) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("cache_element", gift);
                restartLoader(R.id.id_get_lift_preorderid, bundle, new WalletPreOrderLoader(getContext(), this));
            } else {
                preOrder.money = balance;
                preOrder.limitMoney = balanceLimit;
                preOrder.littlePayPwd = littlePayPwd;
                showPayDialog(false);
                // The current time is passed as the order id; sendGift only needs a positive
                // value.
                sendGift(System.currentTimeMillis(), CampusSettings.getPayToken(), Bonus.USE_PAY_TOKEN);

            }
        }
    }

    /**
     * Creates the dialog once, with this presenter as password and dismiss listener. Every send
     * path in this class calls it before sendGift, so onGiftSent can rely on payDialog.
     */
    private void showPayDialog(boolean netError) {
        if (payDialog == null) {
            payDialog = new PayPwdDialog(getContext(), 1);
            payDialog.setPwdListener(this);
            payDialog.setOnDismissListener(this);
            payDialog.setShowClose(true);
        }
        payDialog.showPay(preOrder.money, selectedGift.canPayPrice(), true, netError);
    }

    /**
     * Takes the pre-order from the entity or, failing that, from a ServerResponsePay body, and
     * keeps the old preOrder when neither has one. If it can pay for the gift under the same rules
     * as onGiftClick, the gift goes out with the pay token. Otherwise the dialog opens in its
     * net-error mode, and onPwdInput later sends with preOrder.orderId.
     */
    private void onWalletPreOrderLoaded
            (Loader<EntityWrapper<WalletPreOrder>> loader, EntityWrapper<WalletPreOrder> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        WalletPreOrder prepayModel = wrapper.getEntity();
        if (prepayModel == null) {
            BaseServerResponse response = wrapper.getServerResponse();
            if (response != null && response instanceof ServerResponsePay) {
                prepayModel = ((ServerResponsePay) response).preorder;
            }
        }
        if (prepayModel != null) {
            preOrder = prepayModel;
        }
        long giftPrice = selectedGift.canPayPrice();
        if (TextUtils.isEmpty(preOrder.littlePayPwd) ||
                preOrder.money <= 0 ||
                preOrder.limitMoney <= 0 ||
                preOrder.money < giftPrice ||
                giftPrice > preOrder.limitMoney) {
            // 如果没有申请到订单号，或网络错误，仍然弹出支付框
            showPayDialog(true);
        } else {
            showPayDialog(false);
            sendGift(System.currentTimeMillis(), CampusSettings.getPayToken(), Bonus.USE_PAY_TOKEN);
        }
    }

    /**
     * Asks the wallet service for a pre-order sized to the gift's payable price.
     */
    static class WalletPreOrderLoader extends HTTPDataLoader {

        public WalletPreOrderLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadPreOrder();
        }

        public WalletPreOrder loadPreOrder() throws ConnectException, HttpException, HttpRequestStatusException {
            long giftPrice = ((CacheLiveGift) getBundleArgs().getSerializable("cache_element")).canPayPrice();
            return ProcessorFactory.get(WalletService.class).getPreOrder(giftPrice);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((CampusLiveOnPresenter) getPresenter()).onWalletPreOrderLoaded(loader, wrapper);
            }
        }
    }

    @Override
    public void onPwdCancel() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Clears and closes the pay dialog before finishing the activity.
     */
    public void exitLive() {
        dismissPayDialog();
        getContext().finish();
    }

    /**
     * Clears the typed password even when the dialog is hidden, then closes it if showing.
     */
    private void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.clearPwd();
        }
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    @Override
    public void onPwdInput(String pwd) {
        sendGift(preOrder.orderId,
                HashUtil.hash(pwd),
                LoochaCookie.isSetNoPwdPay() ? Bonus.SET_NO_PWD_PAY : Bonus.USE_PWD_PAY);
        dismissPayDialog();
    }

    @Override
    public void onItemSelected(int position, Object o) {

    }

    @Override
    public void onItemClick(View view) {
        if (view.getId() == R.id.id_go_to_charge) {
            Intent intent = new Intent(getContext(), ActSelectRechargeType.class);
            CampusActivityManager.launchIntent(getContext(), intent);
            dismissPayDialog();
        } else if (view.getId() == R.id.id_credit_less_ok) {
            CampusSettings.creditSkippedGiftIds.add(selectedGift.id);
            getView().dismissCreditDialog();
            onGiftClick(selectedGift);
        } else if (view.getId() == R.id.id_credit_less_cancel) {
            CampusSettings.creditSkippedGiftIds.add(selectedGift.id);
            getView().dismissCreditDialog();
        }
    }

    /**
     * Builds a one-unit request with sendType 6 for the selected gift, but only when orderId is
     * positive. Credit is attached only when the payable total differs from the list price. Each
     * send gets its own loader id from the current time cast to int, so sends in different
     * milliseconds run side by side, and loadingCount tracks them.
     */
    private void sendGift(long orderId, String pwd, String payType) {
        // 直播界面发送礼品
        if (selectedGift != null && orderId > 0) {
            VideoChat request = new VideoChat();
            request.giftId = selectedGift.id;
            request.giftName = selectedGift.name;
            request.num = String.valueOf(1);
            request.total = String.valueOf(selectedGift.canPayPrice());
            request.sendType = String.valueOf(6);
            request.preOrderId = String.valueOf(orderId);
            if (!TextUtils.equals(request.total, selectedGift.price)) {
                request.credit = String.valueOf(selectedGift.credit);
            }
            Bundle bundle = new Bundle();
            request.sign = buildGiftSign(request.total, "1", pwd, request.sendType, userId);
            request.type = payType;
            bundle.putString("room_id", roomId);
            bundle.putSerializable("cache_element", request);
            increaseLoadingCount(); // add loading count
            restartLoader((int) System.currentTimeMillis(), bundle, new GiftSendLoader(getContext(), this));
        }
    }

    /**
     * Hashes a fixed-order query string such as
     * userId=U&sendType=6&count=1&total=400&otherId=A&key=K, where key is the pay token or hashed
     * password and otherId the anchor. Changing the field order changes the hash.
     */
    private String buildGiftSign(String price, String count, String key, String type, String other) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("userId=").append(LoochaCookie.getLoochaUserId());
        buffer.append("&sendType=").append(type);
        buffer.append("&count=").append(count);
        buffer.append("&total=").append(price);
        buffer.append("&otherId=").append(other);
        buffer.append("&key=").append(key);
        return HashUtil.hash(buffer.toString());
    }

    /**
     * Keeps the sent request in chat, so onGiftSent can show it when the reply carries no entity.
     */
    static class GiftSendLoader extends HTTPDataLoader {

        VideoChat chat;

        public GiftSendLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendGiftRequest();
        }

        public VideoChat sendGiftRequest() throws ConnectException, HttpException, HttpRequestStatusException {
            String roomId = getBundleArgs().getString("room_id");
            chat = (VideoChat) getBundleArgs().getSerializable("cache_element");
            return ProcessorFactory.get(LiveApi.class).sendGift(roomId, chat);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((CampusLiveOnPresenter) getPresenter()).onGiftSent(loader, wrapper, chat);
            }
        }
    }

    /**
     * Always resets the pay dialog and frees a loading slot first. On HTTP 200 with status 0 it
     * dispatches event 9 and fills the request with the sender's profile. It then updates the
     * credit pay count (dispatching event 1) and the anchor income from the reply. A popup is
     * queued only when the view is neither anchor nor audience. Other statuses each trigger one
     * action; 84010 and unlisted codes do nothing. Non-200 replies show a network toast.
     */
    private void onGiftSent(Loader<EntityWrapper<VideoChat>> loader, EntityWrapper<VideoChat> wrapper, VideoChat chat) {
        destroyLoader(loader.getId());
        payDialog.resetPayState();
        decreaseLoadingCount();
        if (wrapper.getHttpCode() == 200) {
            String statusCode = wrapper.getStatusCode();
            if ("0".equals(statusCode)) {
                AppFramework.dispatchEvent(9);
                User user = LoochaCookie.getLoginUser();
                chat.user = new UserInfo();
                ((UserInfo) chat.user).id = user.getId();
                ((UserInfo) chat.user).name = user.name;
                ((UserInfo) chat.user).avatar = user.avatar;
                chat.sendNum = "1";
                List<VideoChat> chatList = new ArrayList<>();
                chatList.add(chat);
                VideoChat info = wrapper.getEntity();
                if (info != null) {
                    if (!TextUtils.isEmpty(info.count)) {
                        AppFramework.dispatchEvent(1);
                        CampusSettings.saveCreditPayCount(getContext(), ConvertUtil.stringToInt(info.count));
                    }
                    if (!TextUtils.isEmpty(info.anchorMoney)) {
                        int money = ConvertUtil.stringToInt(info.anchorMoney);
                        if (money > maxAnchorMoney) {
                            maxAnchorMoney = money;
                            getView().showAnchorMoney(String.valueOf(maxAnchorMoney));
                        }
                    }
                }
                if (!getView().isAnchor() && !getView().isAudience()) {
                    if (info != null) {
                        List<VideoChat> selfInfoList = new ArrayList<>();
                        selfInfoList.add(info);
                        showChats(selfInfoList);
                    } else {
                        showChats(chatList);
                    }
                }
            } else if (!TextUtils.equals(String.valueOf(84010), statusCode)) {
                if (TextUtils.equals(String.valueOf(84008), statusCode)) {
                    String payTips = null;
                    BaseServerResponse response = wrapper.getServerResponse();
                    if (response != null && response instanceof ServerResponsePay) {
                        payTips = ((ServerResponsePay) response).response;
                    }
                    payDialog.showPwdNotSet(payTips);
                } else if (TextUtils.equals(String.valueOf(84012), statusCode)) {
                    payDialog.showPwdLocked();
                } else if (TextUtils.equals(String.valueOf(84009), statusCode)) {
                    // Status 84009 reloads the wallet, so the dialog can show the current balance.
                    showInteractingProgressDialog("", true);
                    restartLoader(R.id.id_get_bill_sum, null, new WalletInfoLoader(getContext(), this));
                } else if (TextUtils.equals(String.valueOf(93016), statusCode)) {
                    ToastHelper.showToast(getContext(), R.string.str_err_gift_not_exist, Toast.LENGTH_SHORT, 1);
                } else if (TextUtils.equals(String.valueOf(93017), statusCode)) {
                    ToastHelper.showToast(getContext(), R.string.str_err_gift_money, Toast.LENGTH_SHORT, 1);
                } else if (TextUtils.equals(String.valueOf(84016), statusCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cache_element", selectedGift);
                    // Status 84016 requests a fresh pre-order, which goes through
                    // onWalletPreOrderLoaded again.
                    restartLoader(R.id.id_get_lift_preorderid, bundle, new WalletPreOrderLoader(getContext(), this));
                } else if (TextUtils.equals(String.valueOf(93029), statusCode)) {
                    CampusSettings.saveCreditPayCount(getContext(), 0);
                } else if (!wrapper.handleAlert) {
                }
            }
        } else {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
            payDialog.resetPayState();
        }
    }

    /**
     * Loads wallet info for onWalletInfoLoaded.
     */
    static class WalletInfoLoader extends HTTPDataLoader {

        public WalletInfoLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadWalletInfo();
        }

        public WalletInfo loadWalletInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.get(WalletService.class).getWalletInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((CampusLiveOnPresenter) getPresenter()).onWalletInfoLoaded(loader, wrapper);
            }
        }
    }

    static class AnchorSalaryLoader extends HTTPDataLoader {

        public AnchorSalaryLoader(Context context, CampusLiveOnPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadAnchorSalary();
        }

        public AnchorSalary loadAnchorSalary() throws ConnectException, HttpException, HttpRequestStatusException {
            String roomId = getBundleArgs().getString("chat_room_info");
            return ProcessorFactory.get(LiveApi.class).getAnchorSalary(roomId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((CampusLiveOnPresenter) getPresenter()).onAnchorSalaryLoaded(loader, wrapper);
            }
        }
    }

    /**
     * A missing entity shows a balance of 0.
     */
    private void onWalletInfoLoaded(Loader<EntityWrapper<WalletInfo>> loader, EntityWrapper<WalletInfo> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        long balance = wrapper.getEntity() != null ? wrapper.getEntity().money : 0;
        payDialog.updateBalance(balance);

    }

    /**
     * Without a salary entity the view gets praise "1" and money "0". Otherwise it gets the count
     * and the money, turned into a long through its string form and then formatted.
     */
    private void onAnchorSalaryLoaded(Loader<EntityWrapper<AnchorSalary>> loader, EntityWrapper<AnchorSalary> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        AnchorSalary salary = wrapper.getEntity();
        String praise = salary != null ? String.valueOf(salary.count) : String.valueOf(1);
        String count = salary != null ? StringUtil.formatMoney(Long.parseLong(String.valueOf(salary.money))) : String.valueOf(0);
        getView().showAnchorSalary(praise, count);
    }

    @Override
    public void onPause() {
        CampusSettings.startLiveRoom(currentRoom);
        super.onPause();
    }

    /**
     * endShare
     * end share live before live end view
     */
    @Override
    public void endShare(String shareTarget) {
        if (liveRoom != null && liveRoom.messageId != null && liveRoom.messageId > 0) {
            showEndShareDialog(shareTarget);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("room_id", String.valueOf(roomId));
            bundle.putBoolean("user_to_share", true);
            bundle.putBoolean("user_end_share", true);
            if (shareTarget != null) {
                bundle.putString("share_key", shareTarget);
            }
            restartLoader(R.id.id_desc, bundle, new VideoRoomLoader(getContext(), this));
        }

    }

    ShareLiveRoomDialog endShareDialog;

    /**
     * Builds a share dialog for the cached room and shares automatically once content is ready,
     * choosing the channel by shareTarget. null uses the default share; named targets pick space,
     * group, WeChat session, Sina, QQ or Qzone. QQ and Qzone set pendingQqResult, so
     * onActivityResult forwards the result to the dialog's QQ listener.
     */
    private void showEndShareDialog(final String shareTarget) {
        LogUtil.debug("casey", "endShare");
        endShareDialog = ShareDialogFactory.createLiveRoomDialog(getContext(), String.valueOf(liveRoom.id), liveRoom.qrcode, 4095, new ShareListener() {

            @Override
            public void onSuccess(String source, Object extra) {
            }

            @Override
            public void onError(String source, int error) {

            }
        });
        endShareDialog.setInnerShareEnabled(false);
        endShareDialog.setMessageId(String.valueOf(liveRoom.messageId));
        endShareDialog.setReportEnabled(false);
        endShareDialog.setOnContentReadyListener(new ShareItemClickListener() {

            @Override
            public void onReady() {
                if (shareTarget == null) {
                    endShareDialog.shareDefault(shareTarget);
                } else if (shareTarget.equals("Myspace")) {
                    endShareDialog.shareToSpace(shareTarget);
                } else if (shareTarget.equals("group")) {
                    endShareDialog.shareToGroup(shareTarget);
                } else if (shareTarget.equals("WeiChatSession")) {
                    endShareDialog.shareToWeChatSession(shareTarget);
                } else if (shareTarget.equals("")) {
                    endShareDialog.shareToWeChatMoments(shareTarget);
                } else if (shareTarget.equals("Sina")) {
                    endShareDialog.shareToSina(shareTarget);
                } else if (shareTarget.equals("QQ")) {
                    pendingQqResult = true;
                    endShareDialog.shareToQq(shareTarget);
                } else if (shareTarget.equals("QqQzone")) {
                    pendingQqResult = true;
                    endShareDialog.shareToQzone(shareTarget);
                } else if (shareTarget.equals("")) {
                    endShareDialog.shareToWeChatMoments("");
                }
            }
        });
        endShareDialog.setAutoDismiss(true);
        endShareDialog.startShare();
    }

    /**
     * Set before a QQ or Qzone share and cleared by the next onActivityResult.
     */
    boolean pendingQqResult = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingQqResult) {
            pendingQqResult = false;
            if (endShareDialog.getQqListener() != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, endShareDialog.getQqListener());
            }
        }
    }

    @Override
    public synchronized void downloadLiveAnim(String url) {
        if (!downloadingUrls.contains(url)) {
            LogUtil.debug("CampusLiveOnPresenter", "add download live anmi, url is ", url);
            LiveAnimDownloadTask animDownloadTask = new LiveAnimDownloadTask(getContext(), url);
            DownloadListenerRegistry.getInstance().registerLoadable(animDownloadTask);
            liveAnimTasks.add(animDownloadTask);
            DownloadListenerRegistry.getInstance().register(animDownloadTask);
            downloadingUrls.add(url);
        }
    }

    /**
     * Listener for one animation url; both outcomes remove the url from downloadingUrls, so it can
     * be requested again.
     */
    static class LiveAnimDownloadTask extends DownloadListener3<File> {

        private String url;
        private Context context;

        public LiveAnimDownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public boolean onDownloadSuccess(final String url, final File file) {
            DownloadManager.getInstance().onDownloaded(context, url, file, false);
            BackgroundExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.get(LiveApi.class).saveLiveAnimPath(url, file.getAbsolutePath());
                }
            });
            downloadingUrls.remove(url);
            return true;
        }

        @Override
        public void onDownloadFailed(String url, Exception e) {

            DownloadManager.getInstance().remove(url);
            if (e instanceof ConnectException || e instanceof NullPointerException) {
                ToastHelper.showToast(context, R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.showToast(context, String.format(context.getString(com.teltano.loochashareutil.R.string.download_error_message), ""), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(context, R.string.insert_sd_card, Toast.LENGTH_SHORT);
            }
            downloadingUrls.remove(url);
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
