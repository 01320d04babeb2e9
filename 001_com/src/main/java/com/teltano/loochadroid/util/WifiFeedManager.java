/*
 * Singleton that starts and stops the Wi-Fi feed work run by WifiMonitorService. startFeed first
 * calls stopFeed, then sets the "wifi_feed_action" flag and starts the service with that action
 * and the period as an extra. stopFeed clears the saved feed with null and -1 values, clears the
 * flag and stops the service. reset does nothing.
 */
package com.teltano.loochadroid.util;

import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.service.WifiMonitorService;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class WifiFeedManager {
    private WifiFeedManager(){

    }

    private static class SingletonHolder {
        private static final WifiFeedManager instance = new WifiFeedManager();
    }

    public static final WifiFeedManager getInstance(){
        return SingletonHolder.instance;
    }

    public void startFeed(long period){
        // Stopping first clears saved feed state and any running service, so each start begins
        // fresh with the new period.
        stopFeed("end before start");
        ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "wifi_feed_action",true);
        Intent intent = new Intent(LoochaApplication.getInstance(), WifiMonitorService.class);
        intent.setAction("wifi_feed_action");
        intent.putExtra("wifi_feed_action_period", period);
        LoochaApplication.getInstance().startService(intent);
    }

    public void stopFeed(String end){
        CampusSettings.saveWifiFeed(null,-1,-1L);
        ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "wifi_feed_action",false);
        Intent intent = new Intent(LoochaApplication.getInstance(), WifiMonitorService.class);
        LoochaApplication.getInstance().stopService(intent);
    }

    public void reset(){
    }
}
