/*
 * Application subclass that sets up app-wide state. onCreate registers the media-scan and email
 * receivers and starts a background member-status refresh. onAppInit sets the singleton, tracks
 * which activity is in front to drive inForeground and statistics sessions, registers components,
 * and schedules the daily cleanup alarm. onAppSetup initialises CollegeConfig after the base
 * setup.
 */
package com.teltano.loochadroid.college;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.mvp.processor.MemberProcessor;
import com.teltano.loochadroid.campuscloud.service.CampusServiceHelper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

public class CampusApplication extends AppContext {

	private final static String TAG = CampusApplication.class.getSimpleName();

	/**
	 * Set true on each activity start or resume, and set false only when the activity named in
	 * currentActivityName stops.
	 */
	public boolean inForeground = false;
	String currentActivityName = "";

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addDataScheme("file");
		// This filter carries the "file" data scheme, so it matches only system scan broadcasts
		// that include a file URI.
		registerReceiver(new com.teltano.loochadroid.college.receiver.MediaScanReceiver(), filter);
        IntentFilter filterSdCard = new IntentFilter("scan_sd_card_start");  //扫描指定sd卡数据的广播事件
        filterSdCard.addAction("scan_sd_card_finished");
        // The custom sd-card actions need a second filter with no data scheme, because the first
        // filter would not match intents that carry no data.
        registerReceiver(new com.teltano.loochadroid.college.receiver.MediaScanReceiver(), filterSdCard);
		super.onCreate();

		//注册同步自己Email状态的广播
		IntentFilter emailfilter = new IntentFilter();
		emailfilter.addAction(BroadcastActions.updateEmailSuccessAction);
		emailfilter.addAction(BroadcastActions.updateEmailFailureAction);
		emailfilter.addAction(BroadcastActions.requestEmailBindSuccessAction);
		emailfilter.addAction(BroadcastActions.requestEmailBindFailureAction);
		registerReceiver(new com.teltano.loochadroid.college.receiver.EmailReceiver(), emailfilter);
        //更新会员状态
		BackgroundExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				if(AccountManager.isLoggedIn())
					ProcessorFactory.getProcessor(MemberProcessor.class).updateMemberStatus(AccountManager.getUserId());
			}
		});
	}

	@SuppressLint("NewApi")
    @Override
	protected void onAppInit() {
		// Until this runs, getInstance logs an error and returns null.
		instance = this;
        BroadcastActions.resultCode = getResources().getInteger(R.integer.notify_base);
        // The lifecycle callbacks are registered only on API 14 and up; on older devices
        // inForeground is never changed by them.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    Logger.debug("CampusApplication", activity.getLocalClassName(), " stop");
                    // Only a stop of the last started or resumed activity clears the flag. For
                    // example, going from A to B starts and resumes B, then stops A; the names
                    // differ, so the flag stays true.
                    if(TextUtils.equals(currentActivityName,activity.getLocalClassName())){
                        inForeground=false;
                    }
                    if (isInBackground())
                        StatisticManager.getInstance().endSession();
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Logger.debug("CampusApplication", activity.getLocalClassName(), " start");
                    currentActivityName=activity.getLocalClassName();
                    inForeground=true;
                    // A statistics session starts on every activity start, and endSession is
                    // called only when isInBackground reports true.
                    StatisticManager.getInstance().startSession();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Logger.debug("CampusApplication", activity.getLocalClassName(), " resume");
                    currentActivityName=activity.getLocalClassName();
                    inForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
            });
        }

        com.teltano.loochadroid.component.ComponentRegistry.register(new com.teltano.loochadroid.component.AppComponent(this));
        com.teltano.loochadroid.college.CampusManager.getInstance().init(getApplicationContext());
		registerAlarm();

        CampusServiceHelper.ensureScheduler();
        com.teltano.loochadroid.campuscloud.CampusApplicationLike.registerToastReceiver(this);
	}

	@Override
	public void onAppSetup() {
		super.onAppSetup();
		CollegeConfig.init(this);
	}

	private static CampusApplication instance;

	public static CampusApplication getInstance() {
		if (instance == null)
			Logger.error(TAG, "campus application is null");

		return instance;
	}


    /**
     * Schedules a repeating RTC alarm that first fires 5 minutes (300,000 ms) from now and then
     * every 86,400,000 ms. The action is the package name plus ".alarm.start", which
     * BootEventReceiver matches by suffix. Because the PendingIntent uses the same request code
     * and action each time, a later registration replaces the earlier alarm instead of adding
     * another.
     */
    private void registerAlarm(){
        /* Retrieve a PendingIntent that will perform a broadcast */
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext().getPackageName()+".alarm.start");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000,
                24 * 60 * 60 * 1000, pendingIntent);
    }
}
