/*
 * Defines the contract each vendor push channel implements. Callers initialize it, pass tags,
 * message switches and a push-ID callback to configure, and later call syncSettings to apply them.
 * resolveError2 takes an Activity for errors that need user action.
 */
package cn.sylenix.push;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface PushChannel {

    /**
     * Vendor codes are the decimal strings "1", "2" and "3". DefaultPushChannel returns null
     * instead, which turns off push-ID reporting.
     */
    String VENDOR_XIAOMI = String.valueOf(1);
    String VENDOR_HUAWEI = String.valueOf(2);
    String VENDOR_MEIZU = String.valueOf(3);

    /**
     * 此渠道的vendorCode，不同渠道标识不同
     */
    String getVendorCode();

    /**
     * 初始化
     */
    void initialize(Context context);

    /**
     * 配置标签
     */
    void configure(Context context, Map<String, String> tags, boolean receiveNotifyMsg, boolean receiveNormalMsg, PushIdCallback callback);


    /**
     * 设置pushId
     */
    void setPushId(String pushId);

    /**
     * 获取pushId
     */
    String getPushId(Context context);

    void syncSettings(Context context);

    void resolveError2(Activity activity, int errorCode);
}
