/*
 * Handles a server kick-out message. It logs the event with the account, server device id, time
 * and package name. When a profile activity class is set, it opens that activity with the message
 * and kick-out extras and releases the push client. fromJson passes the raw string back unchanged.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.utils.AppLogger;

public class KickoutProcessor extends BaseJsonProcessor {

    @Override
    public Object fromJson(String string) {
        return processKickout(string);
    }

    public String processKickout(String content) {
        kickout(content);
        return content;
    }

    public static void kickout(String content) {
        AppLogger.logToFile("ServerDevice Kickout", "LoginAccount=", LoochaCookie.getUserMobile(), ", ServerDeviceId=", ServerSetting.getServerDeviceId(), ", Time=",
                System.currentTimeMillis(), ", PackageName=", LoochaApplication.getInstance().getPackageName());
        // With no profile activity class, only the log entry is written and the push client is
        // left running.
        Class<?> loginClass = AppDelegate.getInstance().getProfileActivity();
        if (loginClass != null) {
            Context context = LoochaApplication.getInstance();
            Intent intent = new Intent(context, loginClass);
            // Needed because the context is the Application, and starting an activity from a
            // non-activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("content", content);
            intent.putExtra("tab_index", 1);
            intent.putExtra("sub_tab_index", 0);
            intent.putExtra("kick_out_flag", true);
            context.startActivity(intent);
            // Freed only after the activity start has been requested, and only on this branch.
            LoochaPushClient.getInstance().freePushClient();
        }
    }
}
