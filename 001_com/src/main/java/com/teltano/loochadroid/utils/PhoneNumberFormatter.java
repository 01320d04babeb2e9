/*
 * Normalizes a mobile number string to its bare eleven digits, and returns null for null input or
 * input that does not match.
 */
package com.teltano.loochadroid.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberFormatter {
	public static String normalizePhoneNumber(String number) {
		if (number == null)
			return null;
		number = number.replaceAll("\\s*", "").replaceAll("-", "");
		// Accepts an optional +86 or 86 prefix, then 1 and ten digits; "+86 138-0000-0000" is
		// stripped to "+8613800000000", matches, and comes back as "13800000000".
		Pattern pattern = Pattern.compile("^((\\+86)|(86))?(1)\\d{10}$");
		Matcher matcher = pattern.matcher(number);
		if (!matcher.matches()) {
			return null;
		}

		int len1 = "+86".length();
		int len2 = "86".length();
		if(number.startsWith("+86")){
			return number.substring(len1);
		} else 	if(number.startsWith("86")){
			return number.substring(len2);
		}
		return number;
	}
}
