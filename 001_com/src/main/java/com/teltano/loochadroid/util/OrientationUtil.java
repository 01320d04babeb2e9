package com.teltano.loochadroid.util;

import android.content.Context;
import android.view.WindowManager;

/**
 * The display's rotation: Surface.ROTATION_0 to ROTATION_270 (0 to 3); 1 and 3 are landscape.
 */
public class OrientationUtil {

    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
