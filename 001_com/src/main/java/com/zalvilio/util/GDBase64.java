package com.zalvilio.util;

import android.util.Base64;

/**
 * Base64 for request and response bodies sent in plain text.
 */
public class GDBase64 {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
