package net.codec;

/** The same MD5 encoding as HashCoder, under the name other callers use. */
public final class HashEncoder {

    private HashEncoder() {
    }

    public static String encode(byte[] data, int radix) {
        return HashCoder.encode(data, radix);
    }
}
