package com.teltano.loochadroid.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * dp-to-pixel conversion and the values read from the server's text fields: numbers (IdParser),
 * times, money in cents, dates and sizes.
 */
public class DensityUtil extends IdParser {

    public static int dip2px(Context context, float dp) {
        return StringUtils.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return StringUtils.dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return StringUtils.dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return StringUtils.dpToPx(dp);
    }

    // a time in milliseconds
    public static long parseTime(String time) {
        return ConvertUtil.stringToLong(time);
    }

    // "12.34" in cents: 1234
    public static long parseMoney(String money) {
        return CommonTextUtils.parseMoneyToCents(money);
    }

    // cents as "12.34"
    public static String formatMoney(long cents) {
        return CommonTextUtils.formatCurrency(cents);
    }

    // a size in bytes, as text with its unit
    public static String formatSize(String bytes) {
        return ConvertUtil.getSizeText(bytes);
    }

    // a "yyyy-MM-dd" date in milliseconds, 0 when it is no such date
    public static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static int parseContentWidth(String width) {
        return ConvertUtil.stringToInt(width);
    }

    public static int getFileType(String type) {
        return ConvertUtil.stringToInt(type);
    }

    public static int getMediaType(String type) {
        return ConvertUtil.stringToInt(type);
    }

    public static boolean isTrue(Boolean value) {
        return ConvertUtil.returnBoolean(value);
    }
}
