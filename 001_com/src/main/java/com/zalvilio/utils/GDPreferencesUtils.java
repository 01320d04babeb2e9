package com.zalvilio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The portal's settings, kept in the "GDSDKCDCLogs" preferences file that the rest of the portal
 * code reads directly.
 */
public class GDPreferencesUtils {

    public static final String PREFERENCES_NAME = "GDSDKCDCLogs";

    protected static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context, PREFERENCES_NAME).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return prefs(context, PREFERENCES_NAME).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context, PREFERENCES_NAME).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context, PREFERENCES_NAME).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context, PREFERENCES_NAME).getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context, PREFERENCES_NAME).edit().putLong(key, value).commit();
    }
}
