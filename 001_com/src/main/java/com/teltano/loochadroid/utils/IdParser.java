package com.teltano.loochadroid.utils;

/**
 * Reads the numbers that the server sends as text (ids, counts, states): null or text that is no
 * number gives 0 (see ConvertUtil).
 */
public class IdParser {

    public static int parse(String text) {
        return ConvertUtil.stringToInt(text);
    }

    public static int parseInt(String text) {
        return ConvertUtil.stringToInt(text);
    }

    public static int parseInt(String text, int defaultValue) {
        return ConvertUtil.stringToInt(text, defaultValue);
    }

    public static int toInt(String text) {
        return ConvertUtil.stringToInt(text);
    }

    public static long parseLong(String text) {
        return ConvertUtil.stringToLong(text);
    }

    public static long toLong(String text) {
        return ConvertUtil.stringToLong(text);
    }

    public static double parseDouble(String text) {
        return ConvertUtil.stringToDouble(text);
    }

    // only "true", in any case, is true
    public static boolean toBoolean(String text) {
        return ConvertUtil.stringToBoolean(text);
    }
}
