/*
 * Turns a movie-alert broadcast into a notification. A tap on it opens ActCampusVideoChannel for
 * the channel in the intent, flagged as entered from a notification.
 */
package com.teltano.loochadroid.college;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.college.ui.ActCampusVideoChannel;
import com.teltano.loochadroid.model.server.video.Channel;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.NotificationUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver{

    private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action, or with an action not ending in ".moviealert", are ignored. A
        // missing Channel extra also produces no notification.
        if(intent == null || intent.getAction() == null) return;
        if(!intent.getAction().endsWith(".moviealert")) return;
        String name = intent.getStringExtra("com.teltano.loochadroid.campuscloud.VideoName");
        Channel channel = (Channel)intent.getSerializableExtra("com.teltano.loochadroid.campuscloud.IntentChannel");
        Logger.debug(TAG, "channel : " + channel);
        if(channel != null){
            String content = String.format(context.getString(R.string.video_alert_notification_content), name);
            Intent channelIntent = new Intent(context, ActCampusVideoChannel.class);
            channelIntent.putExtra("com.teltano.loochadroid.campuscloud.IntentChannel", channel);
            channelIntent.putExtra("com.teltano.loochadroid.campuscloud.EnterFromNotify", true);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every alert reuse one PendingIntent,
            // whose extras are overwritten by the newest channel.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, channelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils.getInstance().sendNotification(content, null, content, pendingIntent, R.drawable.ic_launcher, 0,
    				true, false, null, 999);
        }
    }
}
