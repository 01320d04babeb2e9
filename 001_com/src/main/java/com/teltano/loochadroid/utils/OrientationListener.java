package com.teltano.loochadroid.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Keeps the camera's picture rotation in step with the way the device is held, in 90 degree steps,
 * from the time it is made until disable().
 */
public class OrientationListener extends OrientationEventListener {
    private final Camera camera;
    private int rotation = -1;

    public OrientationListener(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // the back camera is mounted at 90 degrees
        int rounded = ((orientation + 45) / 90 * 90) % 360;
        int next = (90 + rounded) % 360;
        if (next != rotation) {
            rotation = next;
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(next);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                // the camera is released
            }
        }
    }
}
