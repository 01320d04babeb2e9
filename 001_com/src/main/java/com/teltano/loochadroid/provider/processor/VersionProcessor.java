package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.net.Uri;

/**
 * The college main screen's version check: the app's version checker, its answer given as whether
 * a newer version is there, whether it must be taken, and its description ("apkname/appname/...").
 */
public class VersionProcessor {

    public interface Callback {
        void onResult(boolean hasNewVersion, boolean forceUpdate, Uri uri);
    }

    private static final VersionProcessor instance = new VersionProcessor();

    public static VersionProcessor getInstance() {
        return instance;
    }

    public void checkVersion(Context context, final Callback callback) {
        AppVersionChecker.getInstance().checkUpdate(context, new AppVersionChecker.VersionCheckCallback() {
            @Override
            public void onResult(boolean canUpdate, boolean forceUpdate, String verName, int unSupportSystemVer, Uri downloadUri, int errCode) {
                callback.onResult(canUpdate, forceUpdate, downloadUri);
            }
        });
    }
}
