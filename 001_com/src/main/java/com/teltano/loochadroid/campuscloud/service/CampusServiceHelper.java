/*
 * Keeps the main background service alive. A periodic trigger, an alarm before Lollipop and a
 * scheduled job from Lollipop on, broadcasts this class's canonical name. The receiver then starts
 * CampusCloudService with the SERVICE_START action unless the service is already started and not
 * pending a restart. The trigger period depends on login state, and a lazily created static
 * AlarmScheduler holds what is needed to cancel it later.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.net.ServiceHelper;

import java.util.List;

public class CampusServiceHelper extends BroadcastReceiver {

	static final String simpleName = CampusServiceHelper.class.getSimpleName();
	/**
	 * Created once by ensureScheduler and shared by all static calls; its constructor already
	 * schedules, so the first rescheduleAlarm schedules, cancels, then schedules again.
	 */
	private static AlarmScheduler scheduler = null;
	static final String selfClassName = CampusServiceHelper.class
			.getCanonicalName();

	public static void ensureScheduler() {
		if (scheduler == null) {
			scheduler = new AlarmScheduler();
		}
	}

	/**
	 * Cancelling first keeps a single repeating trigger with the period for the current login
	 * state.
	 */
	public static void rescheduleAlarm() {
		ensureScheduler();
		scheduler.cancelAlarm();
		scheduler.scheduleAlarm();
	}

	/**
	 * Returns false if the service is not listed or if the query throws, which leads to a start
	 * attempt.
	 */
	private static boolean isCampusServiceRunning() {
		boolean isRunning = false;
		try {
			ActivityManager activityManager = (ActivityManager) LoochaApplication
					.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningServiceInfo> serviceList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo serviceInfo : serviceList) {
				if (CampusCloudService.class.getName().equals(
						serviceInfo.service.getClassName())) {
					// A service that is started but waiting to be restarted counts as not running.
					return serviceInfo.started && serviceInfo.restarting == 0;
				}
			}
			return isRunning;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRunning;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Handles both this class's own alarm action and the shared keep-alive action the same
		// way.
		if (action != null
				&& (action.equals(selfClassName) || action
						.equals(ServiceHelper.KEEP_ALIVE_ACTION))) {
			if (!isCampusServiceRunning()) {
				Intent serviceIntent = new Intent();
				serviceIntent
						.setAction("com.teltano.loochadroid.intent.action.SERVICE_START");
				serviceIntent.setClass(context, CampusCloudService.class);
				context.startService(serviceIntent);
			}
		}

	}

	static class AlarmScheduler {

		private AlarmManager alarmManager;
		private Intent alarmIntent;
		private Context context;
		private PowerManager.WakeLock wl;

		/**
		 * The partial wake lock is not reference counted and releases itself after 5000 ms,
		 * keeping the CPU awake long enough to set up the first schedule.
		 */
		public AlarmScheduler() {
			alarmIntent = new Intent(selfClassName);
			context = LoochaApplication.getInstance();

			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					CampusServiceHelper.class.getCanonicalName());
			wl.setReferenceCounted(false);
			wl.acquire(5000);
			scheduleAlarm();
		}

		int jobId;

		/**
		 * Example: a logged-in user repeats every 900,000 ms (15 minutes), a user who is only
		 * registered every 28,800,000 ms (8 hours), and anyone else gets no schedule at all.
		 */
		void scheduleAlarm() {
			int period = 0;
			if (LoochaCookie.isLoggedIn()) {
				// 15 minutes
				period = 15 * 60 * 1000;
			} else if (LoochaCookie.isRegistered()) {
				// 8h
				period = 8 * 60 * 60 * 1000;
			} else {
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The returned job id is kept because cancelAlarm needs it on these versions.
				jobId = LoochaApplication.schedulerJobs(CampusServiceHelper.selfClassName,period);
			} else {
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, alarmIntent, 0);
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake a sleeping device, so a missed trigger fires once the device
				// wakes.
				alarmManager.setRepeating(AlarmManager.RTC,
						System.currentTimeMillis() + period,
						period, pendingIntent);
			}
		}

		public void cancelAlarm() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Rebuilt with the same action and request code 0, so it matches the PendingIntent
				// that scheduleAlarm registered.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, alarmIntent, 0);
				alarmManager.cancel(pendingIntent);
			}else{
				LoochaApplication.cancelJob(jobId);
			}
		}
	}

}
