package com.zalvilio.utils;

import android.content.Context;

/**
 * The older portal's settings, kept in its "HNSDKCDCLogs" preferences file.
 */
public class PreferencesUtils {

    public static final String PREFERENCES_NAME = "HNSDKCDCLogs";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
