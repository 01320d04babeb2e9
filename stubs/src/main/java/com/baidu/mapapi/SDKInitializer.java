// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry). There is no map
// engine here: initialize only records the application context the map classes would use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
