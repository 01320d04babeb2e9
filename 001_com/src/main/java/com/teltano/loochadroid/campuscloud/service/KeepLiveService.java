package com.teltano.loochadroid.campuscloud.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;

import java.util.Iterator;
import java.util.List;

/**
 * Foreground service that checks every 10 s whether a process named after the package is listed,
 * and starts CampusCloudService if none is.
 */
public class KeepLiveService extends Service {

    private static final int FOCUS_KEEP_ALIVE = 272;
    private Handler handler;
    private HandlerThread handlerThread;

    public KeepLiveService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startKeepAliveThread();
        // This first check comes 10 s after creation. handleMessage reposts the message each time,
        // so checks repeat until onDestroy removes it.
        handler.sendEmptyMessageDelayed(FOCUS_KEEP_ALIVE, 10 * 1000);
    }

    private void startKeepAliveThread() {
        handlerThread = new HandlerThread("keep_live_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on keep_live_thread, not the main thread.
                if (!isAppProcessRunning()) {
                    Intent intent = new Intent(KeepLiveService.this, CampusCloudService.class);
                    startService(intent);
                }
                handler.sendEmptyMessageDelayed(FOCUS_KEEP_ALIVE, 10 * 1000);
            }
        };
    }

    /**
     * Only a process whose name equals the package name counts. A null list from
     * getRunningAppProcesses is treated as not running.
     */
    private boolean isAppProcessRunning() {
        ActivityManager mAm = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String processName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> myList = mAm.getRunningAppProcesses();
        if (myList != null) {
            for (Iterator<ActivityManager.RunningAppProcessInfo> it = myList.iterator(); it.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
                if (TextUtils.equals(runningAppProcessInfo.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(FOCUS_KEEP_ALIVE);
        }
        if (handlerThread != null) {
            // quit discards any messages still queued and ends the looper thread.
            handlerThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18 an empty Notification is passed. From 18, InnerService is started first,
        // using the same id 1001.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1001, new Notification());
        } else {
            startService(new Intent(this, InnerService.class));
            Notification notification = new NotificationCompat.Builder(LoochaApplication.getInstance())
                    .setAutoCancel(true).setSmallIcon(R.drawable.loocha_status_bar_notifications_icon)
                    .setContentTitle(getString(R.string.app_name)).setContentText("来了就一起玩吧").build();
            startForeground(1001, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class InnerService extends Service {

        // Uses the same foreground id 1001, then leaves the foreground state and stops itself
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
