package com.teltano.loochadroid.utils;

import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;

import java.util.HashMap;

/**
 * Toasts from any thread, and the screens' event log: an event is its category, action, label and
 * value, sent to the statistics agent under the category with the label.
 */
public class ToastUtils {

    public static void trackEvent(String category, String action, String label, long value) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("action", action);
        values.put("value", String.valueOf(value));
        StatisticsAgentUtil.onEvent(LoochaApplication.getInstance(), category, label, values);
    }

    public static void show(String text, boolean longDuration) {
        SystemUtil.showToastWithDelay(text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
