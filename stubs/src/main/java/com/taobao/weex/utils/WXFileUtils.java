// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// Reads a bundle or script from the app's assets; null when it is missing.
package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    public static String loadAsset(String path, Context context) {
        if (context == null || path == null) {
            return null;
        }
        try {
            return readStreamToString(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
