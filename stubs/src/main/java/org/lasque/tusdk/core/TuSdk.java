// Stand-in for TuSDK's TuSdk entry class (photo-edit SDK, not served by any registry). It keeps
// the settings the app gives it and the SDK's temporary folder; the filters are not rebuilt.
package org.lasque.tusdk.core;

import android.content.Context;

import java.io.File;

public class TuSdk {
    private static Context appContext;
    private static String appKey;
    private static Class<?> resourcePackageClazz;
    private static boolean debugLog;

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    public static void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** The class whose nested classes (drawable, layout ...) hold the SDK's resources. */
    public static void setResourcePackageClazz(Class<?> clazz) {
        resourcePackageClazz = clazz;
    }

    public static Class<?> getResourcePackageClazz() {
        return resourcePackageClazz;
    }

    static Context getAppContext() {
        return appContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isDebugLog() {
        return debugLog;
    }

    /**
     * The SDK's temporary folder in the app's cache on the device's storage (the app's own cache
     * while none is mounted), made on first use; null before init.
     */
    public static File getAppTempPath() {
        if (appContext == null) {
            return null;
        }
        File cache = appContext.getExternalCacheDir();
        File dir = new File(cache != null ? cache : appContext.getCacheDir(), "tusdk_temp");
        dir.mkdirs();
        return dir;
    }
}
