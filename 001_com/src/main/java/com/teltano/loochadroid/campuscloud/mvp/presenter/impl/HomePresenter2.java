/*
 * Drives the campus home screen, doing its work through lifecycle callbacks, broadcast receivers,
 * EventBus subscribers and loaders. First-time setup in initUIData registers receivers, observers
 * and the EventBus subscription, starts background services and posts delayed messages to the
 * handler; onDestroy undoes the registrations. onResume starts a scheduler that polls for unread
 * space messages, and onPause stops it. Each static HTTPDataLoader subclass makes a server call
 * off the main thread and hands the result to a private callback here, which destroys that loader
 * first. After login, a delayed message shows either the sunflower guide or the home guide; when
 * neither is shown, the clipboard URL prompt runs instead.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLovePersonalInfo;
import com.teltano.loochadroid.campuscloud.appui.ActNetworkTest;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.appui.ActResendSpaceMessageConfirm;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BooleanResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GpMemberLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PagerPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RangeSelectView;
import com.teltano.loochadroid.campuscloud.service.DataDownloadService;
import com.teltano.loochadroid.campuscloud.service.DataRequestService;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFeedback;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveBegin;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.appui.ActCampusApplyLive;
import com.teltano.loochadroid.live.appui.ActLiveSearch;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.model.server.campus.ChatMEditMsg;
import com.teltano.loochadroid.model.server.campus.GMEditMsg;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.model.server.campus.HomeGuide;
import com.teltano.loochadroid.model.server.campus.PMEditMsg;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.receiver.ReceiverHelper;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.MessageRecommendAction;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.SFPHomeDialog;
import com.teltano.loochadroid.ui.dialog.TelecomWifiGuideDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.SettingsCache;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WifiFeedManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.video.download.DownloadManager;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.wifi.api.ShWifiService;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter2 extends BasePresenter2<RangeSelectView> implements BooleanResultPresenter<RangeSelectView>
		, GpMemberLoadPresenter<RangeSelectView>, PagerPresenter<RangeSelectView> {
	static final String TAG = HomePresenter2.class.getSimpleName();
	/**
	 * Created in onResume and cleared in onPause. Each resume builds a new single-thread pool,
	 * because a pool that has been shut down cannot take new tasks.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Handle for the repeating unread check, kept so onPause can cancel it before shutting the
	 * pool down.
	 */
	private ScheduledFuture scheduledTask;
	/**
	 * The three notice dialogs are built on first use and then reused, and each is shown only if
	 * it is not already showing.
	 */
	private CustomDialog wifiSettingsDialog;
	private CustomDialog otherWifiDialog;
	private CustomDialog versionNotSupportDialog;
	/**
	 * A new one is made for each home guide that has an icon; bannerClickListener dismisses it
	 * before acting on the click.
	 */
	private LayoutDialog activityShowDialog;
	/**
	 * 21600000 ms is 6 hours, the least gap between two version checks when no newer or forced
	 * version is known.
	 */
	private long appUpdateCheckInterval = 21600000L;
	private long dayInterval = 86400000L;
	/**
	 * 600000 ms is 10 minutes, the delay between two runs of checkUnreadRunnable.
	 */
	private long pollInterval = 600000L;

	// Shows the space message notice while there are unread messages and no notice is shown yet
	private Runnable checkUnreadRunnable = new Runnable() {
		@Override
		public void run() {
			MessageNoticeManager messageNoticeManager = MessageNoticeManager.getInstance();
			// Runs on the scheduler thread, not the main thread. Users who are logged out, or new
			// users whose profile is incomplete, get no notice.
			if (!LoochaCookie.isLoggedIn() || (LoochaCookie.isNewUser() && LoochaCookie.isProfileIncomplete())) {
				return;
			}
			// The containsAnyType check stops notice type 7 from being enabled again while one is
			// already present, so a poll every 10 minutes does not stack notices.
			if (!messageNoticeManager.containsAnyType(new int[]{7})
					&& ProcessorFactory.getProcessor(SpaceMessageProcessor.class).countUnread() > 0) {
				messageNoticeManager.enableType(7);
			}
		}
	};
	/**
	 * Built lazily by setPageSize and reused, so at most one guide dialog is visible at a time.
	 */
	TelecomWifiGuideDialog wifiGuideDialog;

	@Override
	protected void onContentChange(Uri uri) {
		if (uri == CampusUris.campusUsersUri) {
			getView().showDatePicker();
		} else if (ContentUris2.studentSelfQueryUri == uri) {
			if (LoochaCookie.isLoggedIn()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getView().confirmSelection();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		scheduler = Executors.newScheduledThreadPool(1);
		// The first poll runs 5 s after resume, then every pollInterval. With a fixed delay, the
		// next run waits until the previous one has finished.
		scheduledTask = scheduler.scheduleWithFixedDelay(checkUnreadRunnable, 5 * 1000, pollInterval, TimeUnit.MILLISECONDS);
		queryMember(R.id.id_query_member_from_server);
		checkWifiState(R.id.id_check_wifi);
		getView().confirmSelection();
		ProcessorFactory.getProcessor(BonusMessageProcessor.class).refresh();
	}

	/**
	 * Starts a member loader only when the anonymous member for the current mode is not cached
	 * yet. A logged-in user sends the login user id with the visitor flag false; a visitor sends
	 * the visitor anonymous id with the flag true. onGpMemberLoaded then destroys the loader.
	 */
	void queryMember(int loadId) {
		if ((LoochaCookie.isLoggedIn() && (LoochaCookie.getUserAnonymousMember() == null))
				|| (!LoochaCookie.isLoggedIn() && (LoochaCookie.getAnonymousMember() == null))) {
			Bundle bundle = new Bundle();
			if (LoochaCookie.isLoggedIn()) {
				bundle.putString("userId", LoochaCookie.getLoochaUserId());
				bundle.putBoolean("is_visitor_anony_user", false);
			} else {
				bundle.putString("userId", LoochaCookie.getVisitorAnonymousId());
				bundle.putBoolean("is_visitor_anony_user", true);
			}
			initLoader(loadId, bundle, new GpMemberLoader(getContext(), this));
		}
	}

	@Override
	public void onPause() {
		// cancel(true) interrupts a poll that is running. Nulling both fields lets the next
		// onResume build a fresh pool and task.
		if (scheduledTask != null) {
			scheduledTask.cancel(true);
			scheduledTask = null;
		}
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unregistering is wrapped so that a failure here still lets EventBus, the observers and
		// the music manager be torn down below.
		try {
			ReceiverHelper.unregister(getContext(), messageReceiver);
			ReceiverHelper.unregister(getContext(), networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().unregister(this);
		unregisterAllContentObservers();
		MusicNotificationManager.getInstance().stop();
		// These static flags in LoochaCookie tell other code whether the home screen is alive;
		// initUIData sets them the other way round.
		LoochaCookie.homeDestroyed = true;
		LoochaCookie.homeCreated = false;
		// With firstInit false, a later initUIData on this same presenter skips the one-time
		// registrations.
		firstInit = false;
		super.onDestroy();
	}

	@Override
	public void initUIData() {
		// The flags are set on every call, but the block under firstInit runs only once per
		// presenter, so receivers and observers are never registered twice.
		super.initUIData();
		LoochaCookie.homeDestroyed = false;
		LoochaCookie.homeCreated = true;
		if (firstInit) {
			firstInit = false;
			registerContentObserver(CampusUris.campusUsersUri);
			DownloadManager.getInstance();
			try {
				// networkReceiver hears both connectivity changes and supplicant connection
				// changes; only the first kind updates the network state, but both end in a wifi
				// check.
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
				ReceiverHelper.register(getContext(), networkReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(BroadcastActions.spaceMessageUploadResultAction);
				ReceiverHelper.register(getContext(), messageReceiver, filter);
				// EventBus throws if the same subscriber registers twice, so registration is
				// guarded by isRegistered.
				if (!EventBus.getDefault().isRegistered(this)) {
					EventBus.getDefault().register(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(getContext(), DataRequestService.class);
			getContext().startService(intent);

			Intent musicIntent = new Intent(getContext(), DataDownloadService.class);
			musicIntent.setAction("action_download_so_ijkplayer");
			getContext().startService(musicIntent);

			MusicNotificationManager.getInstance().start();
			EditMsgClassRegistrar classRegistrar = new EditMsgClassRegistrar();
			// The three edit message classes are handed to a background task that reloads each
			// one's cached settings from the database.
			classRegistrar.execute(1, new Class[]{PMEditMsg.class, ChatMEditMsg.class, GMEditMsg.class});
			registerContentObserver(ContentUris2.studentSelfQueryUri);
			// The app version check runs 6.5 s after first setup through MSG_CHECK_VERSION_UPDATE,
			// and shouldCheckAppUpdate throttles it.
			handler.sendEmptyMessageDelayed(MSG_CHECK_VERSION_UPDATE, 6500L);
		}

		if (LoochaCookie.hasPendingLoginChest) {
			// The flag is cleared before the launch, so a pending login chest opens only once. Its
			// credit, login count, type and id come from static LoochaCookie fields.
			LoochaCookie.hasPendingLoginChest = false;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("credit", LoochaCookie.pendingChestCredit);
			intent.putExtra("loginTimes", LoochaCookie.pendingChestLoginTimes);
			intent.putExtra("chestType", LoochaCookie.pendingChestType);
			intent.putExtra("chestId", LoochaCookie.pendingChestId);
			intent.setClass(LoochaApplication.getInstance(), ActCampusLoginChest.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
		// The guide is chosen at most once per presenter. When logged in, bit 0x10 of switchValue
		// together with the carrier check picks the sunflower guide, and otherwise the home guide,
		// after 3.5 s. When not logged in, or once the choice has been made, the clipboard check
		// runs right away.
		if (LoochaCookie.isLoggedIn() && telecomCheckPending) {
			telecomCheckPending = false;
			if (((ServerSetting.getServerSetting().switchValue & 0x10) > 0) && (LoochaCookie.getLoginUser() != null) && LoochaCookie.getLoginUser().isJiangsuTelecomCarrier()) {
				handler.sendEmptyMessageDelayed(MSG_LOAD_SF_GUIDE, 3500L);
			} else {
				handler.sendEmptyMessageDelayed(MSG_LOAD_GUIDE, 3500L);
			}
		} else {
			checkClipboardUrl();
		}
		handlePushIntent();
		// Logged out, guide step 0 is shown while the stored guide index is 0. Logged in, step 1
		// is shown only when the index is 1 and the view's range starts at 1.
		if (!LoochaCookie.isLoggedIn()) {
			if (CampusSettings.getGuideIndex() == 0) {
				setPageSize(CampusSettings.getGuideIndex());
			}
		} else {
			if (CampusSettings.getGuideIndex() == 1) {
				if (getView().getRange().first == 1) {
					setPageSize(CampusSettings.getGuideIndex());
				}
			}
		}
	}

	private boolean firstInit = true;
	/**
	 * Cleared either here in initUIData or by the login success event, whichever comes first, so
	 * the guide message is posted at most once.
	 */
	private boolean telecomCheckPending = true;

	/**
	 * Reads the data Uri of the hosting activity's intent. Only the path "/push" is handled: its
	 * query parameter j, when not empty, is opened through LoochaNavigation. Every other path is
	 * ignored.
	 */
	private void handlePushIntent() {
		Intent intent = getContext().getIntent();
		if (intent == null || intent.getData() == null) {
			return;
		}
		Uri uri = intent.getData();
		if (TextUtils.equals(uri.getPath(), "/push")) {
			String url = uri.getQueryParameter("j");
			if (!TextUtils.isEmpty(url)) {
				LoochaNavigation.openUrl(getContext(), url);
			}
		}
	}

	/**
	 * Handles upload result broadcasts for space messages. A cached element that is not a
	 * CacheSpaceMessage skips the first branch but can still update the range.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, BroadcastActions.spaceMessageUploadResultAction)) {
				CacheSendSMsg cacheSendSMsg = (CacheSendSMsg) intent.getSerializableExtra("cache_element");
				// Only a successful upload (status 0) is cached: a PK message goes to
				// SpaceMessageCache and a pair message to the waterfall presenter.
				if ((cacheSendSMsg instanceof CacheSpaceMessage) && cacheSendSMsg.getStatus() == 0) {
					if (((CacheSpaceMessage) cacheSendSMsg).isPkMessage()) {
						ProcessorFactory.getProcessor(SpaceMessageCache.class).cacheSpaceMessage(((CacheSpaceMessage) cacheSendSMsg));
					} else if (((CacheSpaceMessage) cacheSendSMsg).isPairMessage()) {
						ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).saveCacheSpaceMessage(((CacheSpaceMessage) cacheSendSMsg));
					}
				}
				// Only uploads started from home update the view. Status 0 or statusCode 265 sets
				// range (0, 100), status 1 sets (1, 100), and any other status leaves the view as
				// it is.
				if (cacheSendSMsg != null && cacheSendSMsg.uploadInfo != null && cacheSendSMsg.uploadInfo.isForHome) {
					if ((cacheSendSMsg.getStatus() == 0) || (cacheSendSMsg.statusCode == 265)) {
						getView().setRange(0, 100);
					} else if (cacheSendSMsg.getStatus() == 1) {
						getView().setRange(1, 100);
					}
				}
			}
		}
	};

	/**
	 * Listens for network changes. On a connectivity change it records the connected state in
	 * LoochaCookie and refreshes the view. When connected, it queries the member again under a
	 * separate loader id and posts a wifi or not-wifi string event. Every received action ends in
	 * a wifi check.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean networkState = NetworkUtils.isNetworkConnected(getContext());
				if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (getView() != null) {
						LoochaCookie.networkConnected = networkState;
						getView().showTimePicker();
					}
				}
				if (networkState) {
					queryMember(R.id.id_query_member_from_server_2);
				}
				boolean isWifi = NetworkUtils.isWifiConnected(getContext());
				if (networkState) {
					if (isWifi) {
						EventBus.getDefault().post("event_network_state_wifi");
					} else {
						EventBus.getDefault().post("event_network_state_not_wifi");
					}
				}
			}
			checkWifiState(R.id.id_check_wifi);
		}
	};

	/**
	 * Upload progress events arrive on the main thread, and their status and percent are passed to
	 * setRange unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UploadEvent event) {
		String action = event.getAction();
		if (TextUtils.equals(action, BroadcastActions.uploadFileAction)) {
			int status = event.getStatus();
			int percent = event.getPercent();
			getView().setRange(status, percent);
		}
	}

	/**
	 * String events act as simple signals. Login success picks the guide as initUIData does and
	 * refreshes the range, and a server update refreshes the view.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		if (TextUtils.equals(event, BroadcastActions.loginSuccessAction)) {
			// the guide that the home opened before the login left pending
			if (telecomCheckPending) {
				telecomCheckPending = false;
				// Same choice as in initUIData: bit 0x10 and the carrier check pick the sunflower
				// guide, and otherwise the general guide, each after 3.5 s.
				handler.sendEmptyMessageDelayed(((ServerSetting.getServerSetting().switchValue & 0x10) > 0) && (LoochaCookie.getLoginUser() != null)
						&& LoochaCookie.getLoginUser().isJiangsuTelecomCarrier() ? MSG_LOAD_SF_GUIDE : MSG_LOAD_GUIDE, 3500L);
			}
			getView().confirmSelection();
			getView().resetRange();
			if (CampusSettings.getGuideIndex() == 1) {
				if (getView().getRange().first == 1) {
					setPageSize(CampusSettings.getGuideIndex());
				}
			}
		} else if (TextUtils.equals(event, BroadcastActions.serverUpdateAction)) {
			if (getView() != null) {
				getView().showTimePicker();
			}
		} else if (TextUtils.equals(event, "event_init_ijkplayer_so")) {
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.tip_ijkplayer_init_error));
			Intent musicIntent = new Intent(LoochaApplication.getInstance(), DataDownloadService.class);
			musicIntent.setAction("action_download_so_ijkplayer");
			LoochaApplication.getInstance().startService(musicIntent);
		} else if (TextUtils.equals(event, "event_init_streming_so")) {
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.tip_streaming_init_error));
			Intent musicIntent = new Intent(LoochaApplication.getInstance(), DataDownloadService.class);
			musicIntent.setAction("action_download_so_streaming");
			LoochaApplication.getInstance().startService(musicIntent);
		}
	}

	/**
	 * Status events set the range as the upload receiver does: status 0 sets (0, 100) and status 1
	 * sets (1, 100).
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(StatusEvent event) {
		if (TextUtils.equals(event.getAction(), BroadcastActions.updateStatusAction)) {
			if (event.getStatus() == 0) {
				getView().setRange(0, 100);
			} else if (event.getStatus() == 1) {
				getView().setRange(1, 100);
			}
		}
		// The sticky copy is removed for every status event received, whatever its action, so it
		// is not delivered again to later subscribers.
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Selection is disabled at once, and isWifiOnline runs on the thread pool. Only when it
	 * returns normally is selection enabled again, on the handler's thread and only while a view
	 * is still attached. After a connection or HTTP exception, selection stays disabled until a
	 * later check succeeds.
	 */
	void checkWifiState(int loaderId) {
		getView().setSelectionEnabled(false);
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					MvpMappingRegistry.getService(TelecomWifiPresenter.class).isWifiOnline();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getView() != null) {
								getView().setSelectionEnabled(true);
							}
						}
					});
				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (HttpRequestStatusException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void loadPage(int pageId) {
		switch (pageId) {
			case R.id.id_one_key_test: {
				Intent intent = new Intent(getContext(), ActNetworkTest.class);
				intent.putExtra("type", 0);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_send_editor:
				startPaWifi();
				break;
			case R.id.id_college:
				openUniversityPage(getContext());
				break;
			case R.id.id_off_line:
				goOffline();
				break;
			case R.id.id_xiaoyuanyingyong: {
				StatisticsAgentUtil.onEvent(getContext(), "E_26_1_4");
				Intent intent = new Intent(getContext(), ActSyleNixInfos.class);
				intent.putExtra("type", 0);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_feedback: {
				Intent intent = new Intent(getContext().getApplicationContext(), ActCampusFeedback.class);
				intent.putExtra("back", true);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_sunflower_plan:
				// A logged-in new user with an incomplete profile is sent to profile completion
				// instead of the sunflower page.
				if (LoochaCookie.isLoggedIn() && LoochaCookie.isNewUser() && LoochaCookie.isProfileIncomplete()) {
					CampusActivityManager.openProfileCompletion();
				} else {
					StatisticsAgentUtil.onEvent(getContext(), "E_16_1_9");
					Intent intent = new Intent(getContext(), ActSunflowerPlanHome.class);
					CampusActivityManager.launchIntent(getContext(), intent);
				}
				break;
			case R.id.id_lover_setting: {
				Intent intent = new Intent(getContext(), ActFallInLovePersonalInfo.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_qrcode_online:
				// The return code from openWifiPage picks the dialog: 1 shows the version notice,
				// 2 the school wifi settings prompt, and 3 the other wifi prompt. Any other value
				// shows nothing.
				int ret = CampusActivityManager.openWifiPage(getContext());
				if (ret == 1) {
					showVersionNotSupportDialog();
				} else if (ret == 2) {
					showWifiSettingsDialog();
				} else if (ret == 3) {
					showOtherWifiDialog();
				}
				break;
			case R.id.id_qr_code_scan: {
				StatisticManager.getInstance().onBegin(new SimpleStatisticModel("QRCodeScanner"));
				StatisticsAgentUtil.onEvent(getContext(), "E_26_1_2");
				Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_start_chat_room: {
				StatisticsAgentUtil.onEvent(getContext(), "E_26_1_3");
				Intent intent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
				intent.putExtra("friend_choice_mode", 100);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_group_chat: {
				Intent intent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
				intent.putExtra("friend_choice_mode", 100);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_add_friend:
			case R.id.id_chat_add_friend: {
				StatisticsAgentUtil.onEvent(getContext(), "E_26_1_1");
				Intent intent = new Intent(getContext(), ActAddFriend.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			case R.id.id_chat_create_group:
				// Creating a group needs a bound mobile; without one, a toast is shown and the
				// bind intent is prepared. With one, canCreateGroup still decides whether the page
				// opens.
				if (!ApplicationUtil.isMobileBound()) {
					ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, 0, 1);
					ApplicationUtil.prepareBindIntent();
				} else {
					if (LoochaNavigation.canCreateGroup()) {
						StatisticsAgentUtil.onEvent(getContext(), "E_15_9_1");
						Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}
				break;
			case R.id.id_popup_create_group:
				if (!ApplicationUtil.isMobileBound()) {
					ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, 0, 1);
					ApplicationUtil.prepareBindIntent();
				} else {
					if (LoochaNavigation.canCreateGroup()) {
						Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
						CampusActivityManager.launchIntent(getContext(), intent);
					}
				}
				break;
			case R.id.id_search_button: {
				Intent intent = new Intent(getContext(), ActLiveSearch.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			}
			default:
				break;
		}

	}

	/**
	 * The positive button of this dialog opens the system wifi settings screen.
	 */
	private void showWifiSettingsDialog() {
		if (wifiSettingsDialog == null) {
			wifiSettingsDialog = new CustomDialog.Builder(getContext())
					.setTextContent((CharSequence) getContext().getString(R.string.str_connect_school_wifi))
					.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
							getContext().startActivity(intent);
						}
					}).setNegativeButton(getContext().getString(R.string.cancel), null).build();
		}

		if (!wifiSettingsDialog.isShowing()) {
			wifiSettingsDialog.show();
		}
	}

	/**
	 * Same pattern as showWifiSettingsDialog, with different text.
	 */
	private void showOtherWifiDialog() {
		if (otherWifiDialog == null) {
			otherWifiDialog = new CustomDialog.Builder(getContext())
					.setTextContent((CharSequence) getContext().getString(R.string.str_connect_school_wifi_other))
					.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
							getContext().startActivity(intent);
						}
					}).setNegativeButton(getContext().getString(R.string.cancel), null).build();
		}

		if (!otherWifiDialog.isShowing()) {
			otherWifiDialog.show();
		}
	}

	/**
	 * Has only a confirm button with no listener of its own.
	 */
	private void showVersionNotSupportDialog() {
		if (versionNotSupportDialog == null) {
			versionNotSupportDialog = new CustomDialog.Builder(getContext())
					.setTextContent((CharSequence) getContext().getString(R.string.str_version_no_support))
					.setPositiveButton(getContext().getString(R.string.confirm), null).build();
		}

		if (!versionNotSupportDialog.isShowing()) {
			versionNotSupportDialog.show();
		}
	}

	/**
	 * Users who are logged out go to login, and users without a bound mobile get the bind prompt.
	 * The plugin gets phone_number only when a mobile exists and contains no underscore; otherwise
	 * it starts without it.
	 */
	public void startPaWifi() {
		if (LoochaCookie.isLoggedIn()) {
			if (!ApplicationUtil.isMobileBound()) {
				ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, 0, 1);
				ApplicationUtil.prepareBindIntent();
			} else {
				Bundle extras = new Bundle();
				String phoneNumber = LoochaCookie.getUserMobile();
				if (phoneNumber != null && !phoneNumber.contains("_")) {
					extras.putString("phone_number", phoneNumber);
				}
				new PluginLauncher(PluginLauncher.PluginType.PaWifi).launch(getContext(), extras);
			}
		} else {
			CampusActivityManager.startLoginPage(getContext());
		}
	}

	@Override
	public void loadFirst() {
		// After 1 s, and only while the connection service reports connected, presence is set to
		// invisible and the mode's string is stored in LoochaCookie.
		ThreadPool.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				if (ConnectionService.getInstance().isConnected()) {
					PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
					LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString();
				}
			}
		}, 1000, TimeUnit.MILLISECONDS);
	}

	@Override
	public void loadNext() {
		// FLAG_ACTIVITY_NEW_TASK starts the register and login page in a new task.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getContext(), ActCampusRegisterAndLogin.class);
		CampusActivityManager.launchIntent(getContext(), intent);
	}

	@Override
	public void onRefresh() {
		// The campus session is cleared before the kick-out, so the kick-out finds no leftover
		// session state.
		CampusActivityManager.clearCampusSession();
		ApplicationUtil.kickOut(getContext());
	}

	@Override
	public void resendSpaceMessage() {
		Intent intent = null;
		// While a live order or live apply is being submitted, the user is asked to end the live
		// first, and the dialog is built only if the activity is not finishing. In every other
		// case, the resend confirm page opens.
		if (CampusSettings.liveOrderSubmitting || CampusSettings.liveApplySubmitting) {
			if (getContext() != null && !getContext().isFinishing()) {
				new CustomDialog.Builder(getContext())
						.setTextContentRes(R.string.live_send_fail)
						.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// endLive runs on the thread pool, and the outcome is saved.
								// Success saves true with an empty code. A status exception saves
								// its status code and resets live states 4 and 2. An HttpException
								// saves its numeric code as text, and a ConnectException saves
								// "-1".
								ThreadPool.getInstance().execute(new Runnable() {
									@Override
									public void run() {
										try {
											CampusSettings.saveLiveOrderStatus(true, "");
											ProcessorFactory.getProcessor(LiveRoomApi.class).endLive();
										} catch (HttpRequestStatusException hre) {
											CampusSettings.saveLiveOrderStatus(false, hre.getStatusCode());
											CampusSettings.resetLiveState(4);
											CampusSettings.resetLiveState(2);
										} catch (HttpException he) {
											CampusSettings.saveLiveOrderStatus(false, he.getCode() + "");
										} catch (ConnectException ce) {
											CampusSettings.saveLiveOrderStatus(false, "-1");
										}
									}
								});
								dialog.dismiss();
							}
						})
						.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancelling also resets live states 4 and 2, so the submitting
								// state does not block the next attempt.
								CampusSettings.resetLiveState(4);
								CampusSettings.resetLiveState(2);
							}
						})
						.build()
						.show();
			}
		} else {
			intent = new Intent(getContext(), ActResendSpaceMessageConfirm.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	public void goOffline() {
		// The stored QR code id goes to QrCodeBindLoader. The progress dialog shown here is
		// dismissed in onDisableOnlineLoaded.
		Bundle bundle = new Bundle();
		bundle.putString("qrcode_id", CampusSettings.getQrCodeId());
		showInteractingProgressDialog(R.string.sync_with_server);
		restartLoader(R.id.id_off_line, bundle, new QrCodeBindLoader(getContext(), this));
	}

	@Override
	public void setPageSize(int pageSize) {
		// The argument is used as the guide step index for TelecomWifiGuideDialog, not as a page
		// size. A dialog that is already showing is left alone.
		if (wifiGuideDialog == null) {
			wifiGuideDialog = new TelecomWifiGuideDialog(getContext());
		}
		if (!wifiGuideDialog.isShowing()) {
			wifiGuideDialog.showGuideStep(pageSize).show();
		}
	}

	@Override
	public void onBooleanLoaded(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> wrapper, Object data) {
		// Selection is enabled again whenever the wrapper holds a non-null Boolean, whether it is
		// true or false.
		destroyLoader(loader.getId());
		if (wrapper != null) {
			Boolean ret = wrapper.getEntity();
			if (ret != null) {
				getView().setSelectionEnabled(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 19 builds the red package page from one of two sources. If the result has
		// explicit name, other_user and type extras, they are used, with type defaulting to 3.
		// Otherwise the first friend of chat_friend_list is used with type 0. Without either, the
		// method returns. A null or empty list still launches the page, without those extras.
		if (requestCode == 19) {
			if (resultCode == Activity.RESULT_OK) {
				Intent t = new Intent(getContext(), ActRedPackageSend.class);
				if (data.hasExtra("name") && data.hasExtra("other_user") && data.hasExtra("type")) {
					t.putExtra("name", data.getStringExtra("name"));
					t.putExtra("other_user", data.getStringExtra("other_user"));
					t.putExtra("type", data.getIntExtra("type", 3));
				} else if (data.hasExtra("chat_friend_list")) {
					ArrayList<CacheFriend> list = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
					if (list != null && !list.isEmpty()) {
						CacheFriend friend = list.get(0);
						t.putExtra("name", friend.getDisplayName());
						t.putExtra("other_user", String.valueOf(friend.getFriend_id()));
						t.putExtra("type", 0);
					}
				} else {
					return;
				}
				CampusActivityManager.launchIntentForResult(getContext(), t, 78);
			}
		} else if (requestCode == 78) {
			// Result code 103 from the red package page reopens the friend selector, so another
			// person can be picked.
			if (resultCode == 103) {
				CampusActivityManager.openFriendSelector(getContext(), getContext().getString(R.string.str_select_person),
						null, 1, 3, null, null, null, false, true);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Request 84 posts a type change for the chosen message with type 4 and other_user_id
			// 0, and only when both the classify id and the message id are present. The reply goes
			// to MessageRecommendAction with mode 2.
			if (requestCode == 84 && null != data) {
				String classifyId = data.getStringExtra("smallclassify_id");
				String messageId = data.getStringExtra("message_id");
				if (!TextUtils.isEmpty(classifyId) && !TextUtils.isEmpty(messageId)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_id", LoochaCookie.getLoochaUserId());
					map.put("other_user_id", String.valueOf(0));
					map.put("message_id", messageId);
					map.put("classify_id", classifyId);
					map.put("type", String.valueOf(4));
					ServerRequest.postAsync(ApiUrlConstants.adminChangeType(), map, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
						@Override
						public void onResult(EntityWrapper<BaseServerResponse> result) {
							MessageRecommendAction.handleResult(result.getHttpCode(), result.getStatusCode(), 2);
						}
					});
				}
			} else if (requestCode == 14 && null != data) {
				School school = (School) data.getSerializableExtra("school");
				if (school != null) {
				}
			}
		}
	}

	/**
	 * Message 3 in the handler has no named constant and is handled by its literal value.
	 */
	private static final int MSG_LOAD_GUIDE = 4;
	private static final int MSG_LOAD_SF_GUIDE = 5;
	private static final int MSG_CHECK_VERSION_UPDATE = 6;

	/**
	 * Set by onHomeGuideLoaded and read by bannerClickListener, so clicks act on the latest guide.
	 */
	private HomeGuide homeGuide;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the presenter, so all
	 * the delayed messages above run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_SF_GUIDE:
					// Both guide messages fall back to the clipboard check for a new user whose
					// profile is incomplete, so that user never sees a guide.
					if (LoochaCookie.isNewUser() && LoochaCookie.isProfileIncomplete()) {
						checkClipboardUrl();
					} else {
						loadSunflowerGuide();
					}
					break;
				case MSG_LOAD_GUIDE:
					if (LoochaCookie.isNewUser() && LoochaCookie.isProfileIncomplete()) {
						checkClipboardUrl();
					} else {
						loadGuide();
					}
					break;
				case 3:
					// When getSensitiveWordsVersionNeedUpate returns a value, the list for the
					// server's version is downloaded into sensitiveWordsDir. Otherwise the words
					// are read from the file in that directory named by the MD5 hex of the same
					// download URL.
					if (ConvertUtil.getSensitiveWordsVersionNeedUpate() != null) {
						String downloadUrl = FileUtils.getDownloadUrlSimple(getContext().getString(R.string.url_get_sensitive_words, ServerSetting.getServerSetting().sensitiveWordsVersion));
						HttpClient2.downloadFile(downloadUrl, LoochaCookie.sensitiveWordsDir);
					} else {
						String downloadUrl = FileUtils.getDownloadUrlSimple(getContext().getString(R.string.url_get_sensitive_words, ServerSetting.getServerSetting().sensitiveWordsVersion));
						String myFileName = okhttp3.internal.Util.md5Hex(downloadUrl);
						File file = new File(LoochaCookie.sensitiveWordsDir, myFileName);
						FileUtils.getSensitiveWordsFromFile(file);
					}
					break;
				case MSG_CHECK_VERSION_UPDATE:
					if (shouldCheckAppUpdate()) {
						// The update checker runs on the normal pool with STATUS_FORCE.
						ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_FORCE));
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Always true when the stored latest version is newer than the installed one, or when the
	 * force flag is set. Otherwise it allows one check per 6 hours, using the "app_version"
	 * timestamp. For example, a check 2 h ago gives 7200000 < 21600000, so false; one 7 h ago
	 * gives 25200000, so true, and now is saved. The default timestamp of 0 makes the first check
	 * pass.
	 */
	private boolean shouldCheckAppUpdate() {
		int oldVersion = ApplicationUtil.getVersionCode(getContext());
		int newVersion = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "app_version_latest");
		boolean needUpdate = ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "app_version_latest_force_update");
		if (oldVersion >= newVersion && !needUpdate) {
			long timestamp = ApplicationUtil.getLoochaLong(getContext(), "app_version", 0L);
			long now = System.currentTimeMillis();
			if ((now - timestamp) < appUpdateCheckInterval) {
				return false;
			} else {
				ApplicationUtil.setLoochaLong(getContext(), "app_version", now);
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public void onGpMemberLoaded(Loader<EntityWrapper<GpMember>> loader, EntityWrapper<GpMember> entity) {
		// The member result is not read here; destroying the loader lets queryMember start a fresh
		// load later.
		destroyLoader(loader.getId());
	}

	/**
	 * Dismisses the guide dialog, then acts on homeGuide.type. Type 0 redeems objId through
	 * ObjIdTextLoader, type 1 opens the android URL through LoochaNavigation, and type 2 opens it
	 * in ActWebView. Any other type does nothing more. The click event is logged in every case.
	 */
	View.OnClickListener bannerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (activityShowDialog != null && activityShowDialog.isShowing()) {
				activityShowDialog.dismiss();
			}
			if (homeGuide.type == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("obj_id", String.valueOf(homeGuide.objId));
				restartLoader(R.id.id_receiver_telcom, bundle, new ObjIdTextLoader(getContext(), HomePresenter2.this));
			} else if (homeGuide.type == 1) {
				LoochaNavigation.openUrl(getContext(), homeGuide.android);
			} else if (homeGuide.type == 2) {
				Intent intent = new Intent(getContext(), ActWebView.class);
				intent.putExtra("intent_url", homeGuide.android);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
			StatisticsAgentUtil.onEvent(getContext(), "E_36_9_2");
		}
	};

	/**
	 * Fetches the server status message for the obj_id argument on the loader thread and passes
	 * the result to onRedeemLoaded.
	 */
	static class ObjIdTextLoader extends HTTPDataLoader {
		public ObjIdTextLoader(Context context, HomePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadText();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			((HomePresenter2) getPresenter()).onRedeemLoaded(loader, entity);
		}

		public String loadText() throws ConnectException,
				HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String objId = bundle.getString("obj_id");
			ServerStatusService service = ProcessorFactory.getProcessor(ServerStatusService.class);
			return service.getStatusMessage(objId);
		}
	}

	/**
	 * Status code "0" shows the success tip. Any other code shows the server's response text, or
	 * nothing when that text is empty.
	 */
	private void onRedeemLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> entity) {
		destroyLoader(loader.getId());
		String response = null;
		if (entity.getServerResponse() != null) {
			response = entity.getServerResponse().response;
		}
		if (TextUtils.equals(entity.getStatusCode(), "0")) {
			ToastHelper.showToast(getContext(), R.string.str_receive_sucess_tip, 0);
		} else {
			if (!TextUtils.isEmpty(response)) {
				ToastHelper.showTextToast(getContext(), response, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Loads the current home guide from the waterfall service and passes it to onHomeGuideLoaded.
	 */
	static class HomeGuideLoader extends HTTPDataLoader {
		public HomeGuideLoader(Context context, HomePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadHomeGuide();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			((HomePresenter2) getPresenter()).onHomeGuideLoaded(loader, entity);
		}

		public HomeGuide loadHomeGuide() throws ConnectException,
				HttpException, HttpRequestStatusException {
			SpaceMessageWaterfallPresenter service = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class);
			return service.getHomeGuide();
		}
	}

	private void onHomeGuideLoaded(Loader<EntityWrapper<HomeGuide>> loader, EntityWrapper<HomeGuide> entity) {
		destroyLoader(loader.getId());
		homeGuide = entity.getEntity();
		// The dialog is shown only when the guide has an icon. Without an icon, or when no guide
		// is returned, the clipboard prompt runs instead, so the two dialogs do not appear
		// together on this path.
		if (homeGuide != null && !TextUtils.isEmpty(homeGuide.icon)) {
			activityShowDialog = new LayoutDialog(getContext(), R.layout.layout_activity_show);
			if (!activityShowDialog.isShowing()) {
				activityShowDialog.show();
				View contentView = activityShowDialog.getContentView();
				LoadableImageView imageLoad_activity = (LoadableImageView) contentView.findViewById(R.id.id_img_1);
				LoadableImageView imageLoad_close = (LoadableImageView) contentView.findViewById(R.id.id_img_2);
				if (!TextUtils.isEmpty(homeGuide.icon)) {
					imageLoad_activity.load(homeGuide.icon);
				} else {
					imageLoad_activity.setVisibility(View.GONE);
				}
				// When the guide has no button image, that view is hidden; its click listener is
				// still set, but a hidden view takes no taps.
				if (!TextUtils.isEmpty(homeGuide.button)) {
					imageLoad_close.load(homeGuide.button);
				} else {
					imageLoad_close.setVisibility(View.GONE);
				}
				StatisticsAgentUtil.onEvent(getContext(), "E_36_9_1");
				imageLoad_close.setOnClickListener(bannerClickListener);
				imageLoad_activity.setOnClickListener(bannerClickListener);
				// The waterfall cache is cleared only after a guide dialog has been shown.
				ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).clearWaterfall();
			}
		} else {
			checkClipboardUrl();
		}
	}


	@Override
	public void startLive() {
		// The progress dialog comes first, and every early exit below dismisses it: no network,
		// logged out (login page opens), no live push or hardware encoding, or an order still
		// pending. On the normal path, onAnchorInfoLoaded dismisses it.
		showInteractingProgressDialog(R.string.sending_sms_now);
		if (!NetworkUtils.isNetworkConnected(getContext())) {
			ToastHelper.showToast(getContext(), R.string.network_error_failed, 0);
			dismissInteractingProgressDialog();
		} else {
			if (!LoochaCookie.isLoggedIn()) {
				CampusActivityManager.startLoginPage(getContext());
				dismissInteractingProgressDialog();
				return;
			}
			if (!DeviceUtils.supportsLivePush() || !DeviceUtils.supportsHardwareEncoding()) {
				ToastHelper.showToastWithDuration(getContext(), R.string.live_push_error_1, Toast.LENGTH_SHORT, 1);
				dismissInteractingProgressDialog();
			} else {
				if (!checkLiveOrderStatus()) {
					dismissInteractingProgressDialog();
					return;
				}
				Intent musicIntent = new Intent(getContext(), DataDownloadService.class);
				musicIntent.setAction("action_download_so_streaming");
				// The streaming libraries are requested before the anchor info loads.
				getContext().startService(musicIntent);
				restartLoader(R.id.id_live_main_camera, null, new AnchorInfoLoader(getContext(), this));
			}
		}
	}

	/**
	 * Loads the current anchor's info from LiveRoomApi and passes it to onAnchorInfoLoaded.
	 */
	static class AnchorInfoLoader extends HTTPDataLoader {
		public AnchorInfoLoader(Context context, HomePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadAnchorInfo();
		}

		public AnchorInfo loadAnchorInfo() throws ConnectException, HttpException, HttpRequestStatusException {
			LiveRoomApi service = ProcessorFactory.getProcessor(LiveRoomApi.class);
			return service.getCurrentAnchor();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			((HomePresenter2) getPresenter()).onAnchorInfoLoaded(loader, entity);
		}

	}

	/**
	 * Only when the stored "live_ordering_or_applaying" flag is set: a submission still in flight
	 * blocks the live with a toast. Otherwise the status is saved as false with the stored code,
	 * and the live may start. Without the flag, it always returns true.
	 */
	private boolean checkLiveOrderStatus() {
		if (ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "live_ordering_or_applaying")) {
			String requestCode = ApplicationUtil.getLoochaString(LoochaApplication.getInstance(), "live_order_status_code");
			if (CampusSettings.liveOrderSubmitting) {
				ToastHelper.showToastWithDuration(getContext(), R.string.live_order_submit_tip, Toast.LENGTH_SHORT, 1);
				return false;
			} else if (CampusSettings.liveApplySubmitting) {
				ToastHelper.showToastWithDuration(getContext(), R.string.live_apply_submit_tip, Toast.LENGTH_SHORT, 1);
				return false;
			}
			if (TextUtils.equals(requestCode, "0")) {

			}
			CampusSettings.saveLiveOrderStatus(false, requestCode);
		}
		return true;
	}

	private void onAnchorInfoLoaded(Loader<EntityWrapper<AnchorInfo>> loader, EntityWrapper<AnchorInfo> entity) {
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// A null entity is ignored. For status "0" the live opens by state, but only with a
		// non-null entity. Two known codes show a tip or the apply page. Any other code shows a
		// failure toast unless the entity has already handled its own alert.
		if (entity != null) {
			if (TextUtils.equals(entity.getStatusCode(), "0")) {
				if (entity.getEntity() != null) {
					openLiveByState(entity.getEntity());
				}
			} else if (TextUtils.equals(entity.getStatusCode(), "93005")) {//待审核
				ToastHelper.showToast(getContext(), R.string.str_real_name_varifying, 0);
			} else if (TextUtils.equals(entity.getStatusCode(), "93008")) {//未审核协议
				Intent intent = new Intent(getContext(), ActCampusApplyLive.class);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				if (!entity.handleAlert) {
					ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, 0);
				}
			}
		}
	}

	private void openLiveByState(AnchorInfo info) {
		Intent intent = null;
		// The received money is stored first and used by the live pages. State 0 or 4 opens the
		// live page; 1 or 32 opens the pre-live page with the last room id and the login user's
		// name, avatar and id; 2 opens the begin page with the room id. Other states open nothing.
		CampusSettings.liveMoneyReceive = info.moneyReceive;
		switch (info.state) {
			case 0:
			case 4:
				intent = new Intent(getContext(), ActCampusLiveOnOfQiniuSDK.class);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			case 1:
			case 32:
				intent = new Intent(getContext(), ActCampusLivePre.class);
				intent.putExtra("room_id", String.valueOf(info.lastRoomId));
				intent.putExtra("name", LoochaCookie.getLoginUser().name);
				intent.putExtra("avatar", LoochaCookie.getLoginUser().avatar);
				intent.putExtra("userId", LoochaCookie.getLoginUser().getId());
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			case 2:
				intent = new Intent(getContext(), ActCampusLiveBegin.class);
				intent.putExtra("room_id", String.valueOf(info.lastRoomId));
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			default:
				break;
		}
	}


	/**
	 * Fetches the current sunflower level from SunFlowerRepository and passes it to
	 * onSFLevelLoaded.
	 */
	static class SFLevelLoader extends HTTPDataLoader {
		public SFLevelLoader(Context context, HomePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadSFLevel();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			((HomePresenter2) getPresenter()).onSFLevelLoaded(loader, entity);
		}

		public SFLevel loadSFLevel() throws ConnectException,
				HttpException, HttpRequestStatusException {
			SunFlowerRepository service = ProcessorFactory.getProcessor(SunFlowerRepository.class);
			return service.fetchCurrentLevel();
		}
	}

	private void onSFLevelLoaded(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> entity) {
		destroyLoader(loader.getId());
		if (entity.getEntity() != null) {
			SFLevel level = entity.getEntity();
			boolean showSFGuide = false;
			ArrayList<String> images = new ArrayList<>();
			// The flowers dialog needs at least one task and no finished task; the images are the
			// first four tasks' img values. For example, six tasks all unfinished give four images
			// and the dialog. With task 2 finished, the flag becomes false, but images keep being
			// collected up to index 3. A finished task at index 4 or higher ends the loop.
			if (level.tasks != null && !level.tasks.isEmpty()) {
				showSFGuide = true;
				for (int index = 0; index < level.tasks.size(); index++) {
					SFTask task = level.tasks.get(index);
					if (index < 4) {
						images.add(task.img);
					}
					// the guide is only shown while no task has been finished
					if (task.finished) {
						showSFGuide = false;
						if (index >= 4) {
							break;
						}
					}
				}
			}
			if (showSFGuide) {
				SFPHomeDialog dialog = new SFPHomeDialog(getContext());
				dialog.showFlowers(images);
				dialog.show();
			} else {
				// With no dialog to show, the general home guide loads next. A null level goes
				// straight to the clipboard check.
				loadGuide();
			}
		} else {
			checkClipboardUrl();
		}
	}

	private void loadSunflowerGuide() {
		// The sunflower guide and the home guide use different loader ids, so restarting one does
		// not replace the other.
		restartLoader(R.id.id_guid_sfp, null, new SFLevelLoader(getContext(), HomePresenter2.this));
	}

	private void loadGuide() {
		restartLoader(R.id.id_guid, null, new HomeGuideLoader(getContext(), HomePresenter2.this));
	}

	void onDisableOnlineLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		// On status "0", a toast is shown, selection is disabled, and the wifi check runs again,
		// which enables selection once it passes; the feed manager is reset. Any other result,
		// including a null entity, shows a failure toast.
		if (entity != null && TextUtils.equals(entity.getStatusCode(), "0")) {
			ToastHelper.showToast(getContext(), R.string.str_success_disable_online, 1);
			getView().setSelectionEnabled(false);
			checkWifiState(R.id.id_check_wifi);
			WifiFeedManager.getInstance().reset();
		} else {
			ToastHelper.showToast(getContext(), R.string.operation_fail, 1);
		}
	}

	/**
	 * The title uses the school short name when one is stored, and the default otherwise. The page
	 * opens only when the school has a customized URL; with no URL, nothing happens.
	 */
	public void openUniversityPage(Context context) {
		Intent intent = new Intent(context, ActCampusPkRuleLink.class);
		String defaultTitle = context.getString(R.string.my_university);
		intent.putExtra("title",
				!TextUtils.isEmpty(CampusSettings.getSchoolShortName(context))
						? context.getString(R.string.my_university_school, CampusSettings.getSchoolShortName(context))
						: defaultTitle);
		String url = CampusSettings.getSchoolCustomizedUrl(context);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra("intent_url", url);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	/**
	 * Backs goOffline, and onDisableOnlineLoaded handles the result.
	 */
	static class QrCodeBindLoader extends HTTPDataLoader {
		public QrCodeBindLoader(Context context, HomePresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return bindQrCode();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper entity) {
			super.onLoadFinished(loader, entity);
			((HomePresenter2) getPresenter()).onDisableOnlineLoaded(loader, entity);
		}

		public Void bindQrCode() throws ConnectException,
				HttpException, HttpRequestStatusException {
			// A stored logoff URL means ShWifiService.logoff is used. Otherwise the restricted
			// version check or one of the four listed province ids selects getWifiHost, and any
			// other case selects getWifiMessage, each with the QR code id. It returns null, so
			// only the status code reaches onDisableOnlineLoaded.
			String logoff = CampusSettings.getLogoffUrl();
			if (!TextUtils.isEmpty(logoff)) {
				ShWifiService service = ProcessorFactory.getProcessor(ShWifiService.class);
				service.logoff();
			} else {
				Bundle bundle = getBundleArgs();
				String qrCodeId = bundle.getString("qrcode_id");
				if (CampusSettings.isRestrictedVersion()
						|| TextUtils.equals(CampusSettings.getQrCodeProvinceId(), String.valueOf(107))
						|| TextUtils.equals(CampusSettings.getQrCodeProvinceId(), String.valueOf(113))
						|| TextUtils.equals(CampusSettings.getQrCodeProvinceId(), String.valueOf(209))
						|| TextUtils.equals(CampusSettings.getQrCodeProvinceId(), String.valueOf(109))) {
					TelecomWifiUrlPresenter presenter = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class);
					presenter.getWifiHost(qrCodeId);
				} else {
					TelecomWifiPresenter presenter = MvpMappingRegistry.getService(TelecomWifiPresenter.class);
					presenter.getWifiMessage(qrCodeId);
				}
			}
			return null;
		}
	}

	/**
	 * Runs off the main thread, and doInBackground treats its params as the class array.
	 */
	class EditMsgClassRegistrar extends LoochaAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return registerEditMsgClasses((Class[]) params);
		}

		protected Void registerEditMsgClasses(Class... classes) {
			// Maps each class to a cache id: PMEditMsg is "0", GMEditMsg "6" and ChatMEditMsg "9".
			// Null entries and other classes keep an empty id and are skipped, so only these three
			// reload SettingsCache from the database.
			for (Class cls : classes) {
				if (cls != null) {
					String cacheId = "";
					if (TextUtils.equals(cls.getName(), PMEditMsg.class.getName())) {
						cacheId = String.valueOf(0);
					} else if (TextUtils.equals(cls.getName(), GMEditMsg.class.getName())) {
						cacheId = String.valueOf(6);
					} else if (TextUtils.equals(cls.getName(), ChatMEditMsg.class.getName())) {
						cacheId = String.valueOf(9);
					}
					if (!TextUtils.isEmpty(cacheId)) {
						SettingsCache.getInstance().reloadFromDatabase(cls, cacheId);
					}
				}
			}
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void checkClipboardUrl() {
		ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		Pattern p = Pattern.compile("(http:|https:)//[A-Za-z0-9\\._\\?%&+\\-=/#]*");
		String value = "";
		if (clipboardManager.getPrimaryClip() == null
				|| clipboardManager.getPrimaryClip().getItemCount() <= 0) {
			return;
		}
		ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
		if (item == null) {
			return;
		}
		// getHtmlText exists only from Jelly Bean on, hence the SDK check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(item.getHtmlText())) {
			value = item.getHtmlText();
			Matcher matcher = p.matcher(value);
			if (matcher.find()) {
				clipboardUrl = value.substring(matcher.start(), matcher.end());
			}

		}
		if (!TextUtils.isEmpty(item.getText())) {
			value = item.getText().toString();
			Matcher matcher = p.matcher(value);
			if (matcher.find()) {
				clipboardUrl = value.substring(matcher.start(), matcher.end());
			}
		}
		String clipData = ApplicationUtil.getLoochaString(getContext(), "loocha_clipboard_url");
		// The prompt opens only for a URL that differs from the one saved last, and the new URL is
		// saved before showing. The same copied link therefore prompts once. A clip with no URL
		// leaves the earlier value, which equals the saved one, so no prompt follows.
		if (!TextUtils.isEmpty(clipboardUrl) && !TextUtils.equals(clipboardUrl, clipData)) {
			ApplicationUtil.setLoochaString(getContext(), "loocha_clipboard_url", clipboardUrl);
			CustomDialog dialog = new CustomDialog.Builder(getContext())
					.setTextContentRes(R.string.str_open_url)
					.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(clipboardUrl)) {
								Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
								intent.putExtra("intent_url", clipboardUrl);
								CampusActivityManager.launchIntent(getContext(), intent);
							}
							dialog.dismiss();
						}
					}).build();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Kept between calls and read by the confirm button, which opens whatever URL it holds when
	 * tapped.
	 */
	String clipboardUrl = "";
}
