// Stand-in for Tinker's TinkerInstaller (hot-patch SDK, not served by any registry). Patching the
// running code is the SDK's engine and is not rebuilt: install records the ApplicationLike, and a
// received patch is checked and logged but not applied.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;

public class TinkerInstaller {
    private static final String TAG = "Tinker.TinkerInstaller";
    private static DefaultApplicationLike installed;

    public static void setLogIml(TinkerLog.TinkerLogImp imp) {
        TinkerLog.setTinkerLogImp(imp);
    }

    public static void install(DefaultApplicationLike applicationLike) {
        installed = applicationLike;
        TinkerLog.i(TAG, "install for %s", applicationLike.getClass().getName());
    }

    public static boolean isInstalled() {
        return installed != null;
    }

    /** Returns false when tinker is not installed or the patch file is missing. */
    public static boolean onReceiveUpgradePatch(Context context, String patchLocation) {
        if (installed == null || patchLocation == null || !new File(patchLocation).isFile()) {
            TinkerLog.w(TAG, "patch not accepted: %s", patchLocation);
            return false;
        }
        TinkerLog.i(TAG, "patch received, not applied by this stand-in: %s", patchLocation);
        return true;
    }
}
