package com.teltano.loochadroid.campuscloud;

import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;

public class CampusApplication extends LoochaApplication {
    private static final String LOG_TAG = CampusApplication.class.getSimpleName();
    /**是否有界面显示在前台**/
    public boolean isShown = false;
    public static CampusApplication instanceCampus;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static CampusApplication getInstance() {
        if (null == instanceCampus) {
        }
        return instanceCampus;
    }

    public static boolean isMainApp(Context context) {
        String currentProcessName = getAppNameByPID(context, android.os.Process.myPid());
        if (currentProcessName != null && currentProcessName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
