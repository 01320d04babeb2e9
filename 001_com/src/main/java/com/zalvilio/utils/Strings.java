package com.zalvilio.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String helpers of the portal: empty checks, JSON parsing and quoting for SQL text.
 */
public class Strings {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    /** Null when the text is not a JSON object. */
    public static JSONObject stringToJson(String s) {
        if (isEmpty(s)) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Doubles single quotes, so the value can stand inside a quoted SQL literal. */
    public static String sqlClean(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /** Turns "a,b" into "'a','b'" for an SQL IN list. */
    public static String sqlSList(String ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append('\'').append(sqlClean(id.trim())).append('\'');
            }
        }
        return sb.toString();
    }
}
