package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Empty checks and dp-to-pixel conversion.
 */
public class StringUtils {

    // null or no characters
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    // true when at least one value is empty; an empty list has none
    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    // true when every value is empty, and for no values at all
    public static boolean isAllEmpty(String... values) {
        for (String value : values) {
            if (!isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * dp in pixels at the context's density, rounded half up: 3 dp at density 1.5 is 5 px.
     */
    public static int dipToPx(Context context, float dp) {
        return toPx(context.getResources(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return toPx(context.getResources(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources(), dp);
    }

    // at the screen's density
    public static int dip2px(float dp) {
        return toPx(Resources.getSystem(), dp);
    }

    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem(), dp);
    }

    private static int toPx(Resources resources, float dp) {
        return (int) Math.floor(dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
