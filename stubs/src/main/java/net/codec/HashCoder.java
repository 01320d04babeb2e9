package net.codec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the small unpublished hash library the app used for cache keys: the MD5 digest of
 * the bytes, written as a number in the given radix (16 gives the usual 32 lower-case hex digits,
 * zero-padded). Callers catch IOException, as the library declared it.
 */
public final class HashCoder {

    private HashCoder() {
    }

    public static String encode(byte[] data, int radix) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            String text = new BigInteger(1, digest).toString(radix);
            if (radix == 16) {
                StringBuilder padded = new StringBuilder(32);
                for (int i = text.length(); i < 32; i++) {
                    padded.append('0');
                }
                return padded.append(text).toString();
            }
            return text;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
