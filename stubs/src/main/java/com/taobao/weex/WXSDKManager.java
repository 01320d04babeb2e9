// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// Runs posted work on the main thread and hands DOM tasks to the DOM manager, which has no DOM
// thread here and drops them.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final WXDomManager domManager = new WXDomManager();
    InitConfig initConfig;

    public static WXSDKManager getInstance() {
        return instance;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public WXDomManager getWXDomManager() {
        return domManager;
    }

    public static class WXDomManager {
        public void sendMessage(Message message) {
        }
    }
}
