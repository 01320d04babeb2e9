// Stand-in for the dynamic-load-apk plug-in host (com.ryg.dynamicload, not served by any registry):
// reads a plug-in apk's package and activities.
package com.ryg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {

    // null when the file is missing or no apk
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
