/*
 * Works out which distribution channel this build belongs to, trying a process-wide cache, then
 * default shared preferences, then the installed APK itself. The APK is read either through
 * WalleChannelReader or by scanning its META-INF zip entries, depending on useWalleChannel. A
 * channel found in the APK is saved together with the current version code. A later start under
 * the same version therefore skips opening the APK, while an update changes the version code and
 * forces a fresh read.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelManager {

    /**
     * Empty counts as unset, so a failed lookup is retried on the next call instead of being
     * remembered.
     */
    private static String cachedChannel;
    /**
     * Must be set before the first successful lookup, because the result is cached and saved from
     * then on.
     */
    public static boolean useWalleChannel = false;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "0");
    }

    /**
     * Each source that gives an empty string falls through to the next one. The caller's default
     * is returned but never cached or saved, so a later call tries every source again.
     */
    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        cachedChannel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        // Only one APK reader is used per lookup; the other is not tried if the chosen one finds
        // nothing.
        if (useWalleChannel) {
            cachedChannel = WalleChannelReader.getChannel(context);
        } else {
            cachedChannel = readChannelFromApk(context, "channelkey");
        }

        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }
        return defaultChannel;
    }

    //读取 apk 中渠道名称
    private static String readChannelFromApk(Context context, String channelKey) {
        //从 apk 中获取 ZipFile 中的所有文件
        String channel = "";
        // sourceDir is the path of the installed APK, which is opened as an ordinary zip archive.
        String apkPath = context.getApplicationInfo().sourceDir;
        final String startWith = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry in the zip's own order wins, and its full name, prefix
                // included, becomes the raw channel.
                if (entryName.startsWith(startWith)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For the entry "META-INF/channelkey_store_a", split gives ["META-INF/channelkey",
        // "store", "a"]. Cutting after the first part plus its underscore returns "store_a", so
        // underscores after the first one are kept. With no match, "" splits to one element and ""
        // is returned.
        String[] splitArr = channel.split("_");
        String ret = "";
        if (splitArr.length >= 2) {
            ret = channel.substring(splitArr[0].length() + 1);
        }
        return ret;
    }

    /**
     * The version code is stored beside the channel so that loadSavedChannel can reject a value
     * saved by an older build; apply() writes in the background.
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("channelkey", channel);
        int versionCode = getVersionCode(context);
        editor.putInt("channelversionkey", versionCode);
        editor.apply();
    }

    /**
     * Returns "" when the current or saved version code is unknown (-1) or when they differ, so
     * only a value saved by this exact build is trusted.
     */
    private static String loadSavedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        if (versionCode == -1) {
            return "";
        }
        int savedVersionCode = preferences.getInt("channelversionkey", -1);

        if (savedVersionCode == -1) {
            return "";
        }
        if (versionCode != savedVersionCode) {
            return "";
        }
        String channel = preferences.getString("channelkey", "");

        return channel;
    }

    /**
     * Gives -1 if the package info lookup fails, which loadSavedChannel treats as no saved
     * channel.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
