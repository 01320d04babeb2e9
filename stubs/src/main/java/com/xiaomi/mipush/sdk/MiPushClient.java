// Stand-in for Xiaomi's MiPush client (a vendor push service, not served by any registry). There
// is no MiPush service on this host, so registering and topic or switch changes reach nothing and
// no register result ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void enablePush(Context context) {
    }

    public static void disablePush(Context context) {
    }
}
