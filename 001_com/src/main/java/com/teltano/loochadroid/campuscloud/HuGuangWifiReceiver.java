package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.tinker.util.TinkerHelper;
import com.teltano.loochadroid.utils.executor.ThreadPool;

public class HuGuangWifiReceiver extends BroadcastReceiver {

    private static final String TAG = HuGuangWifiReceiver.class.getSimpleName();
    private volatile boolean running = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "action_loading_hg_wifi_start") && !running) {
            running = true;
            ThreadPool.getHighInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String versionName = null;
                        try {
                            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
                            if (versionName.indexOf("-") != -1){
                                versionName = versionName.substring(0,versionName.indexOf("-"));
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        if (TextUtils.isEmpty(versionName))
                            return;
                        TinkerHelper.downloadPatch(LoochaCookie.getImServerHost()
                                        + "apks/"
                                        + versionName + "/patch_gd_wifi.apk",
                                "patch_gd_wifi.apk");
                    }finally {
                        running = false;
                    }
                }
            });
        }
    }
}
