/*
 * Handles two kinds of broadcast. On boot, including QUICKBOOT_POWERON, it starts
 * CampusCloudService. On the alarm registered by CampusApplication.registerAlarm, whose action
 * ends in ".alarm.start", it deletes news content older than seven days, but only when
 * AccountManager reports that a cleanup is needed.
 */
package com.teltano.loochadroid.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.mvp.processor.NewsContentProcessor;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.Logger;

/**
 * 开机事件广播事件接收器
 *
 */
public class BootEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("BootEventReceiver", "onReceive");
        if (intent == null || intent.getAction() == null) return;
        //开机
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
            Logger.info("BootEventReceiver", "start");
            Intent intent1 = new Intent();
            // The service always receives the BOOT_COMPLETED action, whichever of the two boot
            // actions arrived.
            intent1.setAction("android.intent.action.BOOT_COMPLETED");
            intent1.setClass(context, CampusCloudService.class);
            context.startService(intent1);
        } else if (intent.getAction().endsWith(".alarm.start")) {//需要删除newscontent的数据
            Logger.info("BootEventReceiver", "receive delete newscontent request");
            if (!AccountManager.needCleanNewsContent()) {
                Logger.info("BootEventReceiver", "No Need to Clean newscontent");
                return;
            }
            // Seven days is 7*24*60*60*1000 = 604,800,000 ms, which still fits in int arithmetic
            // before it is subtracted from the long time.
            long latestTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
            ProcessorFactory.getProcessor(NewsContentProcessor.class).deleteBefore(latestTime);
        }
    }
}
