package com.teltano.loochadroid.utils.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Encrypts text for the server and for the app's stored data: AES (ECB, PKCS5 padding) of the
 * UTF-8 bytes, written as URL-safe Base64 without line breaks, so that it can stand in a URL.
 * decrypt gives null for text that is no such cipher text, or without a key.
 */
public class StringCipher {
    private Key key;

    public void setKey(Key key) {
        this.key = key;
    }

    public void setKey(String key) {
        this.key = KeyUtil.toKey(key);
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
