package com.zalvilio.util.crypto;

import com.zalvilio.crypto.Crypto;

/**
 * The portal's digest under the util package's name.
 */
public class CryptoHelper {

    public static String encryptMD5(byte[] data) {
        return Crypto.getMD5(data);
    }
}
