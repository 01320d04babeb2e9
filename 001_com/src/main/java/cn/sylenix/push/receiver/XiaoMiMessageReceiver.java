/*
 * Handles Mi push SDK callbacks. A successful register command stores its first argument as the
 * push id on PushChannelFactory and calls syncSettings. A clicked notification message opens its
 * content as a pushapp deep link through an ACTION_VIEW intent. Pass-through messages, arrivals
 * and other command results are ignored.
 */
package cn.sylenix.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sylenix.push.PushChannelFactory;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = XiaoMiMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        if(!TextUtils.isEmpty(content)){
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
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String token = null;
        // The token is the first command argument; with a null or empty argument list it stays
        // null.
        if (arguments != null && arguments.size() > 0) {
            token = arguments.get(0);
        }
        if ("register".equals(command)) {
            // Only a result code of 0 for the register command updates the id; other commands and
            // nonzero codes are dropped.
            if (message.getResultCode() == 0) {
                PushChannelFactory.getInstance().setPushId(token);
                PushChannelFactory.getInstance().syncSettings(context);
            }
        }
    }
}
