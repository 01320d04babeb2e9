/*
 * Push channel backed by the Meizu push SDK. initialize registers when the SDK has no push ID;
 * when it has one, initialize stores it and runs syncSettings at once. getPushId always asks the
 * SDK, while applySwitches uses the stored pushId field. applyTags subscribes the tag keys as one
 * comma-joined string, using the SDK push ID as the alias.
 */
package cn.sylenix.push.channel;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import java.util.Map;

public class MeizuPushChannel extends DefaultPushChannel {

    @Override
    public String getVendorCode() {
        return VENDOR_MEIZU;
    }

    @Override
    public void initialize(Context context) {
        // An empty ID means the device is not registered yet; registration finishes asynchronously
        // and does not set pushId here.
        String pushId = PushManager.getPushId(context);
        if(TextUtils.isEmpty(pushId)) {
            //注意 下面这两个常量需要你自己填写
            String APP_ID = "YOUR_MEIZU_APP_ID";
            String APP_KEY = "YOUR_MEIZU_APP_KEY";
            PushManager.register(context, APP_ID, APP_KEY);
        }else {
            // Storing the ID first is required, because applySwitches checks the field and would
            // skip without it.
            setPushId(pushId);
            syncSettings(context);
        }

    }

    @Override
    public synchronized void applyTags(Context context) {
        // Needed because deleteCharAt(0) on an empty builder would throw
        // StringIndexOutOfBoundsException.
        if(tags == null || tags.isEmpty()) {
            return;
        }
        String APP_ID = "YOUR_MEIZU_APP_ID";
        String APP_KEY = "YOUR_MEIZU_APP_KEY";
        String aliasName = PushManager.getPushId(context);
        StringBuilder tags = new StringBuilder();
        for(Map.Entry<String, String> tag:this.tags.entrySet()) {
            // Each key gets a leading comma that is removed afterwards, and values are ignored.
            // Example: keys a and b build ",a,b", which becomes "a,b".
            tags.append(',');
            tags.append(tag.getKey());
        }
        String tagsString = tags.deleteCharAt(0).toString();//多个标签请用逗号分割;例如java,C++,web
        PushManager.subScribeTags(context, APP_ID, APP_KEY, aliasName, tagsString);
    }

    @Override
    public String getPushId(Context context) {
        return PushManager.getPushId(context);
    }

    @Override
    public void applySwitches(Context context) {
        // Switches are sent only once pushId has been set; otherwise the call does nothing.
        if(!TextUtils.isEmpty(pushId)) {
//0 为通知消息 1为透传消息
            String APP_ID = "YOUR_MEIZU_APP_ID";
            String APP_KEY = "YOUR_MEIZU_APP_KEY";
            PushManager.switchPush(context, APP_ID, APP_KEY, pushId, 0, receiveNotifyMsg);
            PushManager.switchPush(context, APP_ID, APP_KEY, pushId, 1, receiveNormalMsg);
        }
    }
}
