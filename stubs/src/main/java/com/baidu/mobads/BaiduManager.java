// Stand-in for the Baidu ad SDK's BaiduManager (an ad service, not served by any registry). No
// ads are fetched: init only records that the SDK was set up.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
