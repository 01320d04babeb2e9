package net.codec;

import java.io.IOException;

/** The same MD5 encoding as HashCoder, under the name other callers use (they catch IOException). */
public final class HashEncoder {

    private HashEncoder() {
    }

    public static String encode(byte[] data, int radix) throws IOException {
        return HashCoder.encode(data, radix);
    }
}
