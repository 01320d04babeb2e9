// Stand-in for the telecom client SDK's initializer (an unpublished vendor SDK, not served by any
// registry). It only keeps the channel the app starts it with.
package com.sdk.init;

import android.content.Context;

public class AppInitializer {
    private static String channel;

    public static void init(Context context, String appChannel) {
        channel = appChannel;
    }

    public static String getChannel() {
        return channel;
    }
}
