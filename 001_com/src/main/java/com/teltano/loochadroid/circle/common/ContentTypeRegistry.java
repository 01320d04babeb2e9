/*
 * Keeps one process-wide map from message id to a type string in a static HashMap; put overwrites
 * any earlier type for the same id, and clear empties it for every caller.
 */
package com.teltano.loochadroid.circle.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ContentTypeRegistry {
    private static final Map<String, String> types = new HashMap<>();

    public static void put(String messageId, String type) {
        types.put(messageId, type);
    }

    public static void clear() {
        types.clear();
    }

    public static String get(String messageId) {
        return types.get(messageId);
    }

    /**
     * An unknown id gives null, which matches neither value, so it is never special.
     */
    public static boolean isSpecialType(String messageId) {
        String type = get(messageId);
        return TextUtils.equals(type, String.valueOf(116))
                || TextUtils.equals(type, String.valueOf(Integer.MAX_VALUE));
    }
}
