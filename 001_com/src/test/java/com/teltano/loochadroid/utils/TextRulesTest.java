package com.teltano.loochadroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone numbers that the address book upload sends, and the faces and links of shown text.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void phoneNumbersLoseTheCountryCodeAndSeparators() {
        assertEquals("13800138000", PhoneNumberFormatter.normalizePhoneNumber("+86 138 0013 8000"));
        assertEquals("13800138000", PhoneNumberFormatter.normalizePhoneNumber("86-138-0013-8000"));
        assertEquals("13800138000", PhoneNumberFormatter.normalizePhoneNumber("13800138000"));
        // only 11-digit mobile numbers starting with 1 are kept
        assertNull(PhoneNumberFormatter.normalizePhoneNumber("23800138000"));
        assertNull(PhoneNumberFormatter.normalizePhoneNumber("1380013800"));
        assertNull(PhoneNumberFormatter.normalizePhoneNumber("010-12345678"));
        assertNull(PhoneNumberFormatter.normalizePhoneNumber(null));
    }

    @Test
    public void knownFaceTagsBecomeImagesAndUrlsLinks() {
        String text = "hi [微微笑] [nope] http://example.com/a";
        SpannableString result = TextFormatUtil.format(text, RuntimeEnvironment.getApplication());
        assertEquals(text, result.toString());
        ImageSpan[] faces = result.getSpans(0, result.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(text.indexOf("[微微笑]"), result.getSpanStart(faces[0]));
        assertEquals(text.indexOf(" [nope]"), result.getSpanEnd(faces[0]));
        URLSpan[] links = result.getSpans(0, result.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://example.com/a", links[0].getURL());
        assertEquals("", TextFormatUtil.format(null, RuntimeEnvironment.getApplication()).toString());
    }
}
