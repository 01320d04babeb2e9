package com.teltano.loochadroid.campuscloud.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.util.LoginSyncManager;

/**
 * Singleton. On a network connect while logged in, it schedules a broadcast every 600000 ms (10
 * minutes); each broadcast starts LoginSyncManager.
 */
public class LocationAlarmScheduler implements NetworkNotificationListener {

    private static LocationAlarmScheduler instance = null;

    /**
     * Not synchronized. Only the first call's context is used; later calls do nothing.
     */
    public static void initialize(Context context){
        if(instance == null){
            instance = new LocationAlarmScheduler(context);
        }
    }


    private LocationAlarmScheduler(Context context){
        IntentFilter locAlarmFilter =  new IntentFilter();
        locAlarmFilter.addAction("com.teltano.loochadroid.campuscloud.alarm.loc");
        // The receiver lives as long as the context passed to initialize.
        context.registerReceiver(new LocationAlarmReceiver(), locAlarmFilter);
        ConnectionService.getInstance().registerNetworkNotificationListener(this);
    }

    private void scheduleLocationAlarm(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LoochaApplication.schedulerJobs("com.teltano.loochadroid.campuscloud.alarm.loc",600000);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent pollIntent = new Intent("com.teltano.loochadroid.campuscloud.alarm.loc");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, pollIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC does not wake the device, and the first alarm fires immediately. Request code 0
            // with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so scheduling again replaces
            // the alarm instead of adding one.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 600000, pendingIntent);
        }
    }

    @Override
    public void connect() {
        if(LoochaCookie.isLoggedIn()) {
            // The listener is removed before scheduling, so scheduling happens once. While logged
            // out, it stays registered and tries again on the next connect.
            ConnectionService.getInstance().unregisterNetworkNotificationListener(this);
            scheduleLocationAlarm(LoochaApplication.getInstance());
        }
    }

    @Override
    public void disconnect() {

    }


    static class LocationAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals("com.teltano.loochadroid.campuscloud.alarm.loc")) {
                LoginSyncManager.getInstance().start();
            }
        }
    }
}
