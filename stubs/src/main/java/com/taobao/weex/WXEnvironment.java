// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
package com.taobao.weex;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {
    public static Application sApplication;
    public static boolean sDebugServerConnectable = false;
    public static String sRemoteDebugProxyUrl = "";
    private static final Map<String, String> options = new HashMap<String, String>();

    public static void addCustomOptions(String key, String value) {
        options.put(key, value);
    }

    public static Map<String, String> getCustomOptions() {
        return options;
    }
}
