/*
 * Push channel backed by Xiaomi MiPush. initialize only registers and never sets pushId. applyTags
 * subscribes each tag key as a topic and ignores the values. applySwitches turns all push on or
 * off only after pushId is set.
 */
package cn.sylenix.push.channel;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class XiaomiPushChannel extends DefaultPushChannel {

    @Override
    public String getVendorCode() {
        return VENDOR_XIAOMI;
    }

    @Override
    public void initialize(Context context) {
        //注意 下面这两个常量需要你自己填写
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    @Override
    public synchronized void applyTags(Context context) {
        // Null tags are skipped; an empty map subscribes nothing.
        if(tags == null) {
            return;
        }
        for(Map.Entry<String, String> tag:tags.entrySet()) {
            com.xiaomi.mipush.sdk.MiPushClient.subscribe(context, tag.getKey(), null);
        }
    }

    @Override
    public void applySwitches(Context context) {
        if(!TextUtils.isEmpty(pushId)) {
            // MiPush has only one on/off switch here. Example: notify true and normal false calls
            // enablePush; both false calls disablePush.
            if(receiveNotifyMsg || receiveNormalMsg) {
                com.xiaomi.mipush.sdk.MiPushClient.enablePush(context);
            }else {
                com.xiaomi.mipush.sdk.MiPushClient.disablePush(context);
            }
        }
    }
}
