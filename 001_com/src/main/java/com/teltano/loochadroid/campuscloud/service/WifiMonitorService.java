package com.teltano.loochadroid.campuscloud.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that, while started with "wifi_feed_action", calls resetWifi periodically on
 * one background thread.
 */
public class WifiMonitorService extends Service {

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> feedTask;

    private Notification notification;

    public WifiMonitorService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action schedules nothing, but START_REDELIVER_INTENT is still returned.
        if(TextUtils.equals(intent.getAction(), "wifi_feed_action")){
            if (notification == null){
                buildNotification();
            }
            startForeground(R.id.id_wifi_monitor,notification);
            // The default is 30000 ms, and an extra of 0 or less also falls back to it. With an
            // extra of 60000, the first run comes after 1 s and then one run every 60 s.
            long period = 30000L;
            long tmpPeriod = intent.getLongExtra("wifi_feed_action_period", period);
            if(tmpPeriod > 0){
                period = tmpPeriod;
            }
            // One executor thread means runs never overlap. Catching everything keeps an exception
            // from cancelling later runs.
            if (feedTask != null) {
                feedTask.cancel(false);
            }
            feedTask = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessorFactory.getProcessor(TelecomWifiPresenter.class).resetWifi();
                    } catch (HttpRequestStatusException e){
                        // Errors with status -10000 are not printed.
                        if (!TextUtils.equals(e.getStatusCode(), String.valueOf(-10000))) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            },1000,period, TimeUnit.MILLISECONDS);
        }
        return START_REDELIVER_INTENT;
    }

    private void buildNotification(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(LoochaApplication.getInstance());
        builder.setAutoCancel(false).setSmallIcon(R.drawable.loocha_status_bar_notifications_icon).
                setContentTitle(LoochaApplication.getInstance().getResources().
                        getString(R.string.str_wifi_access_title)).
                setContentText(LoochaApplication.getInstance().getResources().
                        getString(R.string.str_wifi_access)).setDefaults(0);
        notification = builder.build();
        // This replaces the builder's flags, so the notification cannot be cleared by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT| Notification.FLAG_NO_CLEAR;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // After shutdown, periodic tasks do not run again.
        executor.shutdown();
        super.onDestroy();
    }
}
