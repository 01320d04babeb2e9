package com.teltano.loochadroid.campuscloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.framework.VersionCheckTask;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.service.LoochaBaseService;
import com.teltano.loochadroid.service.LoochaObserver;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

/**
 * Long-running service that keeps the server connection, SMS observers and version checks going.
 */
public class CampusCloudService extends LoochaBaseService implements
		VersionCheckTask.VersionCheckListener {

	// handler and observers for sms content
	private static Handler mainHandler = new Handler();
	private SmsSentObserver sentSmsObserver;
	private SmsInboxObserver inboxSmsObserver;

	private BroadcastReceiver versionCheckReceiver;
	/**
	 * Stops a second version check from starting while one is running. Only onVersionCheckFinished
	 * resets it.
	 */
	boolean versionCheckInProgress = false;

	@Override
	public void onCreate() {
		super.onCreate();
		if (LoochaObserver.getInstance() == null) {
			LoochaObserver
					.setInstance(new ContactsSyncObserver(getApplicationContext()));
		}
		refreshConnection();
		versionCheckReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!versionCheckInProgress) {
					versionCheckInProgress = true;
					// The task receives the inverse of "version_force_check", so a forced check
					// passes false.
					boolean forceCheck = intent.getBooleanExtra(
							"version_force_check", false);
					ThreadPool.getInstance().execute(
							new VersionCheckTask(!forceCheck,
									CampusCloudService.this));
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.illegalVersionAction);
		// Registered here and unregistered in onDestroy.
		registerReceiver(versionCheckReceiver, intentFilter);
		ServiceBootstrap.init(getApplicationContext());
		registerSmsObservers();
		Intent keepAlive = new Intent(this, KeepLiveService.class);
		startService(keepAlive);
	}

	@Override
	public void onVersionCheckFinished(boolean result) {
		versionCheckInProgress = false;
	}

	@Override
	public void onDestroy() {
		if (versionCheckReceiver != null) {
			unregisterReceiver(versionCheckReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean handleIntentAction(Intent intent) {
		if (null != intent) {
			boolean supported = true;
			// supported is always true here, so each branch depends only on the action.
			if (supported
					&& "com.teltano.loochadroid.intent.action.SERVICE_START".equals(intent
							.getAction())) {
				triggerKeepAlive();
				return true;
			}
			if (supported
					&& "com.teltano.loochadroid.intent.action.LOGIN_SUCCESS".equals(intent
							.getAction())) {
				refreshConnection();
				// After login the connection is restarted before the contact sync is triggered.
				triggerKeepAlive();
				return true;
			}
			if (supported
					&& "com.teltano.loochadroid.intent.action.AUTO_REGIST_SUCCESS".equals(intent
							.getAction())) {
				refreshConnection();
				return true;
			}
		}
		return super.handleIntentAction(intent);
	}

	private void triggerKeepAlive() {
		// The pending flag is set even when no observer instance exists yet.
		ContactsSyncObserver.setPendingSync(true);
		if (ContactsSyncObserver.getInstance() != null) {
			ContactsSyncObserver.getInstance().onStart();
		}
	}

	private void refreshConnection() {
		// Either connection mode restarts the same connection. The data sync broadcast is sent in
		// every case.
		if (LoochaCookie.isLoggedIn()) {
			restartConnection();
		} else if (ApplicationUtil.hasUserSession()) {
			restartConnection();
		}
		Intent syncAction = new Intent();
		syncAction.setAction(BroadcastActions.dataSyncOnceAction);
		LoochaApplication.getInstance().sendBroadcast(syncAction);
	}

	private void restartConnection() {
		try {
			// init runs before getInstance so that restart has an instance. Failures are only
			// logged.
			ConnectionService.init();
			ConnectionService.getInstance().restart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerSmsObservers() {
		// SMS observers are registered only for the college version, and existing observer objects
		// are reused.
		if (CampusSettings.isCollegeVersion()) {
			if (sentSmsObserver == null) {
				sentSmsObserver = new SmsSentObserver(getContentResolver(),
						mainHandler);
			}
			if (inboxSmsObserver == null) {
				inboxSmsObserver = new SmsInboxObserver(getContentResolver(),
						mainHandler);
			}
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/sent"), true, sentSmsObserver);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/inbox"), true, inboxSmsObserver);
		}
	}

}
