package com.teltano.loochadroid.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Focuses the camera again every two seconds while recording, until stop().
 */
public class CameraAutoFocusManager implements Camera.AutoFocusCallback {
    private static final long INTERVAL_MS = 2000;
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            try {
                camera.autoFocus(CameraAutoFocusManager.this);
            } catch (RuntimeException e) {
                // no focus now: try again later
                onAutoFocus(false, camera);
            }
        }
    };

    public CameraAutoFocusManager(Context context, Camera camera) {
        this.camera = camera;
        focus.run();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!stopped) {
            handler.postDelayed(focus, INTERVAL_MS);
        }
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(focus);
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            // the camera is released
        }
    }
}
