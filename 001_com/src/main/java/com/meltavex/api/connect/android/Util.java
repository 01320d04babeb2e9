package com.meltavex.api.connect.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP and cookie helpers of the social logins.
 */
public class Util {

    /** Encodes the bundle's strings as name=value pairs joined by "&". */
    static String encodeParams(Bundle params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
            }
        }
        return sb.toString();
    }

    /**
     * Calls the url with GET (parameters in the query) or POST (parameters as a form) and returns
     * the body, or null when the server cannot be reached.
     */
    public static String openUrl(String url, String method, Bundle params) {
        String query = encodeParams(params);
        boolean get = "GET".equalsIgnoreCase(method);
        HttpURLConnection conn = null;
        try {
            String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Clears the web cookies, so a new authorization does not reuse an old session. */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }
}
