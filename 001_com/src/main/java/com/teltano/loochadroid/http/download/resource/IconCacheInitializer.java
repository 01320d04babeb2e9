/*
 * Records, once per process, the absolute path of the app-private "res" directory ending in a
 * slash; any later call returns at once.
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.Context;

public class IconCacheInitializer {
    private static String cacheDir = null;
    private static boolean initialized = false;

    public static synchronized void initCacheDir(Context context){
        if (initialized) return;
        cacheDir = context.getDir("res", Context.MODE_PRIVATE).getAbsolutePath()+"/";
        initialized = true;
    }
}
