package com.teltano.loochadroid.utils.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.teltano.loochadroid.utils.cipher.KeyUtil;
import com.teltano.loochadroid.utils.cipher.StringCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The digest that signs server requests and names cached files, and the ciphers of the stored
 * settings and of the text sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void md5IsLowercaseHexOfUtf8Bytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
        // multi-byte text is hashed as UTF-8, not as the platform charset
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", HashUtil.md5("中文"));
        // null is hashed as the empty text
        assertEquals(HashUtil.md5(""), HashUtil.md5(null));
        assertEquals(HashUtil.md5("abc"), HashUtil.computeSign("abc"));
    }

    @Test
    public void aesKeyIsTheMd5OfTheKeyText() {
        byte[] expected = new byte[16];
        String hex = HashUtil.md5("loocha");
        for (int i = 0; i < 16; i++) {
            expected[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertArrayEquals(expected, KeyUtil.toKey("loocha").getEncoded());
    }

    @Test
    public void stringCipherRoundTripsAsUrlSafeText() {
        StringCipher cipher = new StringCipher();
        cipher.setKey("secret");
        // long enough that plain Base64 would wrap and would use '+' or '/'
        StringBuilder text = new StringBuilder("用户=42&token=a+b/c?");
        for (int i = 0; i < 20; i++) {
            text.append(i).append('~');
        }
        String sealed = cipher.encrypt(text.toString());
        assertFalse(sealed.contains("+") || sealed.contains("/") || sealed.contains("\n"));
        assertEquals(text.toString(), cipher.decrypt(sealed));
    }

    @Test
    public void stringCipherGivesNullForForeignText() {
        StringCipher writer = new StringCipher();
        writer.setKey("secret");
        StringCipher reader = new StringCipher();
        reader.setKey("other");
        assertNull(reader.decrypt(writer.encrypt("hello")));
        assertNull(writer.decrypt("not cipher text"));
        assertNull(new StringCipher().decrypt(writer.encrypt("hello")));
    }

    @Test
    public void securityCodecOpensOnlyWithItsKey() {
        byte[] sealed = SecurityCodec.encrypt("{\"deviceId\":\"d-1\"}", "k1");
        assertEquals("{\"deviceId\":\"d-1\"}", SecurityCodec.decrypt(sealed, "k1"));
        assertNotEquals("{\"deviceId\":\"d-1\"}", SecurityCodec.decrypt(sealed, "k2"));
        assertNull(SecurityCodec.decrypt(new byte[] {1, 2, 3}, "k1"));
    }
}
