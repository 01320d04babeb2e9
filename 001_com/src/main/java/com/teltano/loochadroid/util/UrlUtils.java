package com.teltano.loochadroid.util;

import android.net.Uri;

import java.io.File;

/**
 * The location the video player opens: a URL with a scheme stays as it is, a plain path becomes
 * a file:// URI.
 */
public class UrlUtils {

    public static String getLocation(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return Uri.fromFile(new File(url)).toString();
    }
}
