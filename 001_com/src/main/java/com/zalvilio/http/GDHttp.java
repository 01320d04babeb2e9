package com.zalvilio.http;

import android.content.Context;
import android.net.Uri;

import com.zalvilio.network.ResponseInfo;
import com.zalvilio.utils.GDConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP calls of the portal client.
 */
public class GDHttp {

    static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the body with the given headers and content type (text when null); the response
     * code and body come back, or code -1 when the server cannot be reached.
     */
    public static ResponseInfo postString(String url, Map<String, String> headers, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType != null ? contentType : "text/plain; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new ResponseInfo(code, read(in), conn.getHeaderField("Error-Code"));
        } catch (IOException e) {
            return new ResponseInfo(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reports which school and account logged in, for the promotion statistics. */
    public static ResponseInfo sendPhoneMarketingData(Context context, String schoolId, String account) {
        String url = GDConstant.GetPhoneMarketingData + "?schoolid=" + Uri.encode(schoolId == null ? "" : schoolId)
                + "&account=" + Uri.encode(account == null ? "" : account);
        return postString(url, null, null, "");
    }

    static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
