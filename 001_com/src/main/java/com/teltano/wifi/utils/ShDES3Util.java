package com.teltano.wifi.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES for the Shanghai WiFi portal: the login parameters travel encrypted with the key that
 * the portal shares with its clients, Base64-encoded.
 */
public class ShDES3Util {

    /** The portal's shared key (24 bytes). */
    static String portalKey = "shwifi-portal-shared-key";

    public static String encodeShWifi(String plainText) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(portalKey.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
