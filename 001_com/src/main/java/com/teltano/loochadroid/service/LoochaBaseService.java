/*
 * Base for the app's background services. Creating one initializes ApplicationUtil and arms the
 * statistics upload alarm about one minute ahead. Each start passes the intent to
 * handleIntentAction and returns START_STICKY. Subclasses can extend handleIntentAction and use
 * its return value to tell whether the stop-app or boot-completed case already handled the intent.
 */
package com.teltano.loochadroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.receiver.StatisticUploadTaskReceiver;
import com.teltano.loochadroid.utils.ApplicationUtil;

public abstract class LoochaBaseService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationUtil.initialize();
        // false means no extra hour, so the first upload alarm is set for one minute from now.
        StatisticUploadTaskReceiver.scheduleNextUpload(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntentAction(intent);
        // START_STICKY lets the system restart the service with a null intent, which
        // handleIntentAction checks for.
        return Service.START_STICKY;
    }

    protected boolean handleIntentAction(Intent intent){
        boolean actionHandled = false;
        if(intent != null){
            String action = intent.getAction();
            // The stop action is built from this app's package name. The app exits only when the
            // sender's package extra differs from ours, and the action counts as handled either
            // way.
            if((LoochaApplication.getInstance().getPackageName() + ".intent.action.STOP_APP").equals(action)){
                String packageName = intent.getStringExtra("source.package.name");
                if(!getPackageName().equals(packageName)){
                    ApplicationUtil.exitAppWithContext(getApplicationContext());
                }
                actionHandled = true;
            }else if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
                // After boot the service stops itself unless auto-start is enabled; the action
                // counts as handled in both cases.
                if(!ApplicationUtil.isAutoStartEnabled()) {
                    stopSelf();
                }
                actionHandled = true;
            }
        }
        return actionHandled;
    }
}
