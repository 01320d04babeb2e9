package com.crypto.cert.codec;

import java.util.Base64;

/** Stand-in for the unpublished com.crypto.cert.codec Base64Coder: standard Base64 of the bytes. */
public final class Base64Coder {

    private Base64Coder() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
