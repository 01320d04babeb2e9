/*
 * Restarts the wifi feed with a zero argument when a wifi_feed_reconnct broadcast arrives, but
 * only if the stored boolean wifi_feed_action is true; it counts as false when absent.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.util.WifiFeedManager;

public class AdvStasAndWifiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//wifi广告推送重新连接
		if("wifi_feed_reconnct".equals(intent.getAction())) {
			if(ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "wifi_feed_action", false)) {
				WifiFeedManager.getInstance().startFeed(0L);
			}
		}
	}
}
