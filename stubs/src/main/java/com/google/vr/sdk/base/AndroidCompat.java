// Stand-in for the GVR SDK's AndroidCompat (Google VR, not served by any registry).
package com.google.vr.sdk.base;

import android.app.Activity;
import android.os.Build;

public class AndroidCompat {

    public static boolean setSustainedPerformanceMode(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        activity.getWindow().setSustainedPerformanceMode(enabled);
        return true;
    }
}
