package com.teltano.loochadroid.utils.crypto;

import com.teltano.loochadroid.utils.cipher.KeyUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Encrypts the stored server settings: AES (ECB, PKCS5 padding) of the text's UTF-8 bytes with the
 * key made by KeyUtil. decrypt gives null for bytes that the key does not open.
 */
public class SecurityCodec {

    public static byte[] encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyUtil.toKey(key));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyUtil.toKey(key));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
