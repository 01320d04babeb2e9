/*
 * While the dialer reports status 0 and keepPolling is true, waits five seconds and posts message
 * 0. It reaches the activity's handler through task.activity. When the loop ends, it posts message
 * 1.
 */
package com.teltano.loochadroid.college.ui;

import android.os.SystemClock;

import com.teltano.loochadroid.utils.Logger;

class StatusPollThread extends Thread {
    final ActChinanetLogin.DialupTask task;

    StatusPollThread(ActChinanetLogin.DialupTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        while (task.activity.dialer != null && task.activity.dialer.statusPPP() == 0) {
            if (!ActChinanetLogin.keepPolling)
                break;
            SystemClock.sleep(5000);
            task.activity.messageHandler.sendEmptyMessage(0);
            Logger.log(ActChinanetLogin.TAG, "thread is running");
        }
        task.activity.messageHandler.sendEmptyMessage(1);
    }
}
