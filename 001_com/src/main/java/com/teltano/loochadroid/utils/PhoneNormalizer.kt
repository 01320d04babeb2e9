/*
 * Normalizes a phone string. It removes text matched by the first pattern and every hyphen, and
 * returns the result only if it fully matches the phone pattern. A matched three- or two-character
 * prefix is cut first; otherwise it returns null.
 */
package com.teltano.loochadroid.utils

import java.util.regex.Pattern

object PhoneNormalizer {

    fun normalizePhoneNumber(phone: String?): String? {
        var phone = phone?.replace(Regex(""), "")?.replace(Regex("-"), "")

        val phonePattern = Pattern.compile("")
        val phoneMatcher = phonePattern.matcher(phone!!)
        return if (phoneMatcher.matches()) {
            when {
                phone.startsWith("") -> phone = phone.substring(3)
                phone.startsWith("") -> phone = phone.substring(2)
            }
            phone
        } else null
    }
}
