/*
 * Reacts to Wi-Fi network-state broadcasts. On both disconnect and connect it sends the app's
 * network-changed broadcast so that listening screens can refresh. On connect it also checks the
 * saved "iszdlj" flag and, if that flag is true, starts GDAuthActionUtils' automatic reconnect.
 * Intermediate states such as connecting do nothing beyond the log line.
 */
package com.zalvilio.xjhui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.portal.GDAuthActionUtils;

public class GDWifiReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			Logger.write("GDSDKCDCLogs", "网络状态改变");
			NetworkInfo netinfo=intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if(netinfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
				Logger.write("GDSDKCDCLogs", "wifi网络连接断开");
				tellupdatepage(context);
			}
			if(netinfo.getState().equals(NetworkInfo.State.CONNECTED)){
				WifiManager tmpwtd=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo w=tmpwtd.getConnectionInfo();
				Logger.write("GDSDKCDCLogs", "连接到网络 "+w.getSSID());
				tellupdatepage(context);
				//wifi连接成功之后应该判断缓存中的值是否为true或者是false
				Boolean iszdlj=GDPreferencesUtils.getBoolean(context, "iszdlj", false);
				if(iszdlj){
					//如果是启动了自动连接功能
					Logger.write("GDSDKCDCLogs", "自动连接缓存值为true");
					GDAuthActionUtils.doAutoReconnect(context);
				}
				
			}
		}
	}
	private void tellupdatepage(Context context){
		// Both the connect and disconnect paths use this helper, passing
		// GDConstant.Action_NetworkChanged with the text "RSSI_CHANGED".
		Shows.setBroadcasts(context, GDConstant.Action_NetworkChanged, "RSSI_CHANGED");
		
	}
}
