package com.teltano.loochadroid.utils;

/**
 * StringUtils with the text of numbers and money: amounts are in cents and show as "12.34".
 */
public class StringUtil extends StringUtils {

    public static long parseLong(String text) {
        return ConvertUtil.stringToLong(text);
    }

    public static String formatMoney(long cents) {
        return CommonTextUtils.formatCurrency(cents);
    }

    public static String formatAmount(long cents) {
        return CommonTextUtils.formatCurrency(cents);
    }

    public static String formatPrice(long cents) {
        return CommonTextUtils.formatCurrency(cents);
    }

    // each mention "@name(id)" shows as "@name"
    public static String formatContent(String text) {
        return text == null ? "" : text.replaceAll("@([^(@]+)\\(([0-9]+)\\)", "@$1");
    }
}
