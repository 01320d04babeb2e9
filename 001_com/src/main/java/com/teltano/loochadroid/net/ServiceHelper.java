/*
 * Runs a repeating wall-clock alarm that broadcasts KEEP_ALIVE_ACTION, and on receipt cancels the
 * alarm and wakes ConnectionService. The static methods share one lazily created AlarmRestart.
 * startAlarm cancels any earlier alarm before scheduling, so only one is pending at a time.
 */
package com.teltano.loochadroid.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;

public class ServiceHelper extends BroadcastReceiver {
    public static final String KEEP_ALIVE_ACTION = ServiceHelper.class.getCanonicalName();
    final static String LOG_TAG = ServiceHelper.class.getSimpleName();
    private static AlarmRestart alarmRestart = null;


    public synchronized static void init() {
        if (alarmRestart == null) {
            alarmRestart = new AlarmRestart();
        }
    }

    public synchronized static void startAlarm(long inner) {
        init();
        alarmRestart.stopAlarmManager();
        alarmRestart.startAlarmManger(inner);
    }

    public synchronized static void stopAlarm() {
        init();
        alarmRestart.stopAlarmManager();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals(KEEP_ALIVE_ACTION)) {
            // Cancelling here means each startAlarm produces one broadcast, and the next wake-up
            // needs another startAlarm call.
            stopAlarm();

            // 这里考虑到目前存在只有一个的情况，所以只有在初始化完毕后才进行
            if (ConnectionService.initDone())
                ConnectionService.getInstance().wakeup();
        }
    }

    private static class AlarmRestart {
        private AlarmManager mAlarmManager;
        private Intent intent = new Intent(KEEP_ALIVE_ACTION);
        private Context context = LoochaApplication.getInstance();

        void startAlarmManger(long inner) {
            // Request code 0 and an equal intent make this PendingIntent match the one
            // stopAlarmManager builds, which is what lets cancel find it.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, 0);
            mAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device. The first fire comes inner ms from now, and
            // later fires repeat every inner ms.
            mAlarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + inner, inner, mPendingIntent);
        }

        public void stopAlarmManager() {
            mAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, 0);
            mAlarmManager.cancel(mPendingIntent);
        }
    }
}
