/*
 * Static helpers for video playback: find the Activity behind a Context, set or clear that
 * Activity window's fullscreen flag, format milliseconds as clock text, and keep a playback
 * position per URL in private shared preferences.
 */
package com.teltano.loochadroid.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

import java.util.Formatter;
import java.util.Locale;

public class PlayerUtils {

    /**
     * Follows getBaseContext through ContextWrapper layers until an Activity appears; a null
     * context, or a chain that ends in a non-wrapper, gives null.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static void exitFullScreen(Context context) {
        Window window = scanForActivity(context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void enterFullScreen(Context context) {
        Window window = scanForActivity(context).getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String formatTime(long time) {
        // Zero, negative values and anything of a full day (86,400,000 ms) or more all show as
        // 00:00.
        if (time <= 0 || time >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Example: 3,725,000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds, giving 1:02:05;
        // with no hours, 125,000 ms gives 02:05.
        long hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static void savePlayPosition(Context context, String url, long position) {
        context.getSharedPreferences("NICE_VIDEO_PALYER_PLAY_POSITION", Context.MODE_PRIVATE)
                .edit()
                .putLong(url, position)
                .apply();
    }

    /**
     * Reads the key savePlayPosition writes and returns 0 when nothing is stored for this URL.
     */
    public static long getSavedPosition(Context context, String url) {
        return context.getSharedPreferences("NICE_VIDEO_PALYER_PLAY_POSITION", Context.MODE_PRIVATE)
                .getLong(url, 0);
    }
}
