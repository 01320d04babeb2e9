package com.teltano.loochadroid.media;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own capture screens; each answers the caller's request code with its result.
 */
public class PreviewLauncher {

    /**
     * Opens the video recorder; the recorded video comes back as the "CacheFile" extra.
     */
    public static void startVideoCapture(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActLoochaVideoRecorder.class), requestCode);
    }
}
