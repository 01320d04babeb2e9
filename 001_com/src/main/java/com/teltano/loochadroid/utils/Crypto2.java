/*
 * Keeps one StringCipher shared by all callers: setKey, which init calls, turns a string into a
 * key through KeyUtil and installs it, and encrypt and decrypt use that cipher under the class
 * lock, returning null for null input.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.utils.cipher.KeyUtil;
import com.teltano.loochadroid.utils.cipher.StringCipher;

public class Crypto2 {
	private static StringCipher cipher = new StringCipher();

	public static void init() throws Exception {
		setKey("YOUR_CIPHER_KEY");
	}

	public static void setKey(String key) throws Exception {
		cipher.setKey(KeyUtil.toKey(key));
	}

	public static synchronized String encrypt(String str) {
		if (str == null)
			return null;
		return cipher.encrypt(str);
	}

	public static synchronized String decrypt(String str) {
		if (str == null)
			return null;
		return cipher.decrypt(str);
	}
}
