package com.zalvilio.xjhui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.Constant;

/**
 * The older portal's Wi-Fi receiver: each connect or disconnect tells its main page that the
 * network changed.
 */
public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.DISCONNECTED)) {
            Shows.setBroadcasts(context, Constant.Action_NetworkChanged, "RSSI_CHANGED");
        }
    }
}
