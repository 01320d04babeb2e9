package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class BootEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intentRadio) {
        if (intentRadio != null && intentRadio.getAction() != null) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intentRadio.getAction()) ||
                    "android.intent.action.QUICKBOOT_POWERON".equals(intentRadio.getAction())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_BOOT_COMPLETED);
                intent.setClass(context, CampusCloudService.class);
                context.startService(intent);
            } else if (intentRadio.getAction().endsWith(".alarm.start")) {
                if (LoochaCookie.isCampusLoggedIn()) {
                    long currentTime = System.currentTimeMillis();
                    long timeSeven = 7l * 24 * 60 * 60 * 1000; //只保留7天之内的数据
                    ProcessorFactory.getProcessor(NewsService.class).purgeOlderThan(currentTime - timeSeven);
                }
            }
        }
    }
}
