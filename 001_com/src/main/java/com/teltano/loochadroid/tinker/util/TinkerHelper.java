package com.teltano.loochadroid.tinker.util;

import android.util.Log;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Installs tinker once for the application and hands it the patches that are downloaded. A patch
 * that tinker does not take stays in the patch folder, and checkPatch offers it again when retry
 * is enabled.
 */
public class TinkerHelper {
    private static final String TAG = "TinkerHelper";

    private static DefaultApplicationLike applicationLike;
    private static boolean retryEnabled;
    private static boolean installed;
    private static File patchDir;

    public static void setApplicationLike(DefaultApplicationLike appLike) {
        applicationLike = appLike;
    }

    /** Creates the folder that downloaded patches go to. */
    public static void prepare() {
        patchDir = new File(applicationLike.getApplication().getFilesDir(), "patch");
        patchDir.mkdirs();
    }

    public static void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    public static void installTinker(DefaultApplicationLike appLike) {
        if (installed) {
            return;
        }
        TinkerInstaller.install(appLike);
        installed = true;
    }

    /** Downloads a patch on the caller's thread and hands it to tinker. */
    public static void downloadPatch(String url, String fileName) {
        if (patchDir == null) {
            return;
        }
        File tmp = new File(patchDir, fileName + ".tmp");
        File patch = new File(patchDir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (tmp.renameTo(patch)) {
                applyPatch(patch);
            }
        } catch (Exception e) {
            Log.w(TAG, "downloadPatch " + url, e);
            tmp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Offers the patches that tinker has not taken yet again. */
    public static void checkPatch() {
        if (!retryEnabled || patchDir == null) {
            return;
        }
        File[] files = patchDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".apk")) {
                applyPatch(file);
            }
        }
    }

    private static void applyPatch(File patch) {
        if (TinkerInstaller.onReceiveUpgradePatch(applicationLike.getApplication(), patch.getAbsolutePath())) {
            patch.delete();
        }
    }
}
