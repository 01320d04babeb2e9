/*
 * Flushes collected statistics on a background task each time its alarm fires, then arms the next
 * one-shot alarm. Because each firing sets the following one, uploads repeat about every hour plus
 * a minute for as long as the chain is not broken.
 */
package com.teltano.loochadroid.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.util.Calendar;

public class StatisticUploadTaskReceiver extends BroadcastReceiver {
    private final static String TAG = StatisticUploadTaskReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        startUpload();
        // Re-arming here is what keeps the hourly chain going, because the alarm set below fires
        // only once.
        scheduleNextUpload(true);
    }

    public static void scheduleNextUpload(boolean addHours){
        Calendar calendar = Calendar.getInstance();
        if(addHours){
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        // The target time is now, plus one hour if addHours is set, plus one minute. At 10:00 this
        // gives 11:01 with addHours and 10:01 without it.
        long millis = calendar.getTimeInMillis() + 1000 * 60;
        Intent alarmIntent = new Intent(LoochaApplication.getInstance(), StatisticUploadTaskReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setting it again replaces the pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(LoochaApplication.getInstance(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)LoochaApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; a due alarm is delivered when the
        // device next wakes.
        am.set(AlarmManager.RTC, millis, pi);
    }

    public static void startUpload(){
        UploadTask uploadTask = new UploadTask();
        uploadTask.execute(2, new Void[0]);
    }

    private static class UploadTask extends LoochaAsyncTask<Void, Void, Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            return uploadStatistics(params);
        }

        @Override
        protected void onPostExecute(Integer i) {
            onUploadResult(i);
        }

        protected Integer uploadStatistics(Void... params){
            // Always reports 0 once the flush call returns.
            StatisticManager.getInstance().flushStatistics();
            return 0;
        }

        protected void onUploadResult(Integer result){
            // super.onPostExecute is called here rather than in the onPostExecute override, which
            // only forwards the result.
            super.onPostExecute(result);
            if(result.intValue() == 0){
            }
        }
    }

}
