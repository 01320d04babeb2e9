package com.teltano.loochadroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the server's text fields are read (numbers, flags, links) and how typed text is tidied
 * before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    @Test
    public void numbersThatDoNotParseGiveTheDefault() {
        assertEquals(12, ConvertUtil.stringToInt("12"));
        assertEquals(-3, ConvertUtil.stringToInt("-3", 7));
        assertEquals(7, ConvertUtil.stringToInt(" 12", 7));
        assertEquals(7, ConvertUtil.stringToInt("12.5", 7));
        assertEquals(7, ConvertUtil.stringToInt("2147483648", 7));
        assertEquals(0, ConvertUtil.stringToInt(null));
        assertEquals(2147483648L, ConvertUtil.stringToLong("2147483648"));
        assertEquals(-1L, ConvertUtil.stringToLong("", -1L));
        assertEquals(12.5, ConvertUtil.stringToDouble("12.5"), 0.0);
        // a flag is true only for "true" in any case; null keeps the default
        assertTrue(ConvertUtil.stringToBoolean("TRUE"));
        assertFalse(ConvertUtil.stringToBoolean("1", true));
        assertTrue(ConvertUtil.stringToBoolean(null, true));
    }

    @Test
    public void repeatedLineBreaksCollapseToOne() {
        assertEquals("a\nb", ConvertUtil.deleteCRLFOnce("a\n \n\nb"));
        assertEquals("a\r\nb", ConvertUtil.deleteCRLFOnce("  a\r\n\r\n\t\r\nb  "));
        assertEquals("a b", ConvertUtil.deleteCRLFOnce("a\u0000b"));
        assertEquals("", ConvertUtil.deleteCRLFOnce(null));
    }

    @Test
    public void linksAreFoundInText() {
        assertEquals("http://a.example/x?y=1&z=2", ConvertUtil.getWebUrl("see http://a.example/x?y=1&z=2 now"));
        assertEquals(Arrays.asList("http://a.example", "https://b.example/p"),
                ConvertUtil.getWebUrls("http://a.example and https://b.example/p"));
        assertEquals("", ConvertUtil.getWebUrl("  "));
        assertEquals("", ConvertUtil.getWebUrl("this/that"));
        assertNull(ConvertUtil.getWebUrls(null));
        // a message is a link only when it begins with one
        assertTrue(ConvertUtil.isWebUrl("https://b.example/p tail"));
        assertFalse(ConvertUtil.isWebUrl("see https://b.example/p"));
        assertTrue(ConvertUtil.isWxlcUrl("wxlc://page"));
        assertTrue(ConvertUtil.isRouterUrl("loocha://m.router.example/profile?id=1"));
        assertFalse(ConvertUtil.isRouterUrl("http://m.router.example/profile"));
        // the query does not hide a gif, and case does not matter
        assertTrue(ConvertUtil.isGifByUrl("http://a.example/face.GIF?w=10"));
        assertFalse(ConvertUtil.isGifByUrl("http://a.example/face.png?f=x.gif"));
    }
}
