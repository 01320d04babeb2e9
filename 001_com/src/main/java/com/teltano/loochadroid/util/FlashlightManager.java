package com.teltano.loochadroid.util;

import android.content.Context;
import android.hardware.Camera;

/**
 * Turns the camera's torch on and off. Whether the light is on is shared by every manager, so a
 * screen opened later shows the same state; release() gives the camera back while the light is
 * off.
 */
public class FlashlightManager {
    private static boolean lightOn;
    private static Camera camera;

    public static boolean isLightOn() {
        return lightOn;
    }

    public void turnOn(Context context) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            lightOn = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    public void turnOff() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        }
        lightOn = false;
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        lightOn = false;
    }
}
