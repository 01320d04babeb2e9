package com.teltano.loochadroid.utils.cipher;

import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a key text into the AES key that StringCipher uses: the 16 bytes of the text's MD5.
 */
public class KeyUtil {

    public static Key toKey(String key) {
        String hex = HashUtil.md5(key);
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new SecretKeySpec(bytes, "AES");
    }
}
