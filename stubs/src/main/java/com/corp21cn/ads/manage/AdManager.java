// Stand-in for the 21CN ad SDK (an ad service, not served by any registry).
package com.corp21cn.ads.manage;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public static void setLogMode(boolean log) {
    }

    public void init(Context context, String appKey, String appSecret) {
    }

    public void enablePhoneMode(Context context) {
    }

    public void setLocationMode(Context context, boolean enabled) {
    }

    public void close() {
    }
}
