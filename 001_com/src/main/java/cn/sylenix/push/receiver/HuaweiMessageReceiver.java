/*
 * Receives callbacks from the HMS push receiver base. A new token becomes the push id on the
 * PushChannelFactory singleton and is then synced on a background thread. Tapping a notification
 * cancels it and opens the pushMsg extra as a pushapp deep link through an ACTION_VIEW intent.
 * Pass-through messages and connection state are only logged.
 */
package cn.sylenix.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sylenix.push.PushChannelFactory;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiMessageReceiver extends PushReceiver {
    public static final String TAG = HuaweiMessageReceiver.class.getSimpleName();

    @Override
    public void onToken(final Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Log.i("pushTest", "belongId为:"+belongId);
        Log.i("pushTest", "Token为:" + token);
        PushChannelFactory.getInstance().setPushId(token);
        // setPushId runs before this thread starts, so the id is already stored when syncSettings
        // begins off the callback thread.
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "start thread to set");
                PushChannelFactory.getInstance().syncSettings(context);
            }
        }.start();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            // A missing pushNotifyId defaults to 0, which is treated as having no notification to
            // cancel.
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }

        // This step runs for every event, not only the click events above, whenever a non-empty
        // pushMsg extra is present.
        String content = extras.getString("pushMsg");
        if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String openDeeplink="pushapp://main.example/push?j=";
            Uri uri;
            if (content.startsWith(openDeeplink)) {
                uri = Uri.parse(content);
            } else {
                uri = Uri.parse(openDeeplink + content);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i("TAG", "Push连接状态为:" + pushState);

    }

}
