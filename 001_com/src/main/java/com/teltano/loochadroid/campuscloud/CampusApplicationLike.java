package com.teltano.loochadroid.campuscloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.service.CampusServiceHelper;
import com.teltano.loochadroid.college.SubscriberIndex;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.receiver.ReceiverHelper;
import com.teltano.loochadroid.runtime.StorageConfig;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.tinker.log.TinkerLogger;
import com.teltano.loochadroid.tinker.util.TinkerHelper;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ChannelManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.utils.ToastCompat;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class CampusApplicationLike extends DefaultApplicationLike{
    private static final String TAG = "CampusApplicationLike";

    String currentActivityName="";

    public CampusApplicationLike(Application application, int tinkerFlags,
                                    boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                    long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        Log.e(TAG, "onBaseContextAttached");
        LoochaApplication.instance = getApplication();
        CampusApplication.instanceCampus = (CampusApplication) getApplication();
        MultiDex.install(base);
        TinkerHelper.setApplicationLike(this);
        TinkerHelper.prepare();
        TinkerHelper.setRetryEnabled(true);
        TinkerInstaller.setLogIml(new TinkerLogger());
        TinkerHelper.installTinker(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        if (CampusApplication.isMainApp(getApplication())) {
            LoochaApplication.IS_DEBUG = getApplication().getResources().getBoolean(R.bool.is_debug);
            BroadcastActions.refreshActionNames();
            initCookie();
            initApp();
            try {
                ApplicationInfo appInfo = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA);
                String statisticsType = LoochaApplication.getStringData(appInfo.metaData, "STATISTICS_TYPE");
                String statisticsAppkey = LoochaApplication.getStringData(appInfo.metaData, "STATISTICS_APPKEY");
                String channel = ChannelManager.getChannel(getApplication());
                AppConstants.channelParam = "&pubc=" + channel;
                StatisticsAgentUtil.initAgent(getApplication(), statisticsType, statisticsAppkey, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent startIntent = new Intent();
            startIntent.setAction(getApplication().getPackageName() + ".start_init_service");
            startIntent.setPackage(getApplication().getPackageName());
            getApplication().startService(startIntent);
            // 索引初始化
            org.greenrobot.eventbus.EventBus.builder().addIndex(new SubscriberIndex()).installDefaultEventBus();
        }
        StorageConfig.setContext(getApplication());
        try {
            //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
            SDKInitializer.initialize(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delayed toast broadcasts (SystemUtil.scheduleToast, BroadcastScheduler) reach the
     * resumed screen as the ToastEvent it shows; each flavour's application registers it.
     */
    public static void registerToastReceiver(Context application) {
        ReceiverHelper.register(application, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ToastEvent(BroadcastActions.campusToastAction, intent.getStringExtra(BroadcastActions.extraMakeText),
                        intent.getIntExtra(BroadcastActions.extraMakeType, 0), ToastCompat.ToastPriority.LOW, intent.getIntExtra(BroadcastActions.extraMakePriority, 0)));
            }
        }, new IntentFilter(BroadcastActions.campusToastAction));
    }

    protected void initApp() {
        BroadcastActions.resultCode = getApplication().getPackageName().hashCode();
        AppFramework.install(new SyleNixDelegate(getApplication()));
        CampusInitializer.getInstance().init(getApplication());
        startAlarmManager();
        CampusServiceHelper.ensureScheduler();
        registerToastReceiver(getApplication());
        // A buzzed friend's login notice (LoginNoticeProcessor's broadcast) brings the buzz alert.
        ReceiverHelper.register(getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ((com.teltano.loochadroid.util.AppNotificationManager) com.teltano.loochadroid.utils.NotificationUtils.getInstance())
                        .showLoginNotification((com.teltano.loochadroid.model.server.campus.LoginNotice) intent.getSerializableExtra("content"));
            }
        }, new IntentFilter(getApplication().getPackageName() + ".buzzAlert"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    if (TextUtils.equals(currentActivityName, activity.getLocalClassName())) {
                        CampusApplication.getInstance().isShown = false;
                    }
                    if (LoochaApplication.isBackground()) {
                        StatisticManager.getInstance().endSession();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    currentActivityName = activity.getLocalClassName();
                    CampusApplication.getInstance().isShown = true;
                    StatisticManager.getInstance().startSession();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivityName = activity.getLocalClassName();
                    CampusApplication.getInstance().isShown = true;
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

    private void startAlarmManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LoochaApplication.schedulerJobs(getApplication().getPackageName() + ".alarm.start", 24 * 60 * 60 * 1000l);
        } else {
            AlarmManager alarmManager = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(getApplication().getPackageName() + ".alarm.start");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000,
                    24 * 60 * 60 * 1000, pendingIntent);
        }
    }

    public void initCookie() {
        LoochaCookie.init(getApplication());
        /*初始化CampusSettings*/
        CampusSettings.initialize(getApplication());

    }

}
