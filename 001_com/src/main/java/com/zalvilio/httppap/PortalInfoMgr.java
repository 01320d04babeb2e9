package com.zalvilio.httppap;

import com.zalvilio.crypto.Crypto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time stamp and checksum that go with each portal request.
 */
public class PortalInfoMgr {

    public static String genLocalTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The upper-case MD5 of the request body, sent as its checksum. */
    public static String genMD5(byte[] data) {
        return Crypto.getMD5(data).toUpperCase(Locale.US);
    }
}
