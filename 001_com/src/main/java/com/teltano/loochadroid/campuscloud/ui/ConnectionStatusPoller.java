package com.teltano.loochadroid.campuscloud.ui;

import android.os.SystemClock;

class ConnectionStatusPoller extends Thread {

    final ActChinanetLogin activity;

    ConnectionStatusPoller(ActChinanetLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // keep reporting "connected" while the PPP link is up, then report "disconnected"
        while (activity.dialer != null && activity.dialer.statusPPP() == 0 && ActChinanetLogin.isPolling) {
            // Sleeps before each report, so a drop is noticed up to 5 s late. A final message 1
            // always follows the loop.
            SystemClock.sleep(5 * 1000);
            activity.uiHandler.sendEmptyMessage(0);
        }
        activity.uiHandler.sendEmptyMessage(1);
    }
}
