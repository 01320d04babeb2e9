package com.teltano.loochadroid.utils;

import android.content.Intent;

import com.teltano.loochadroid.ui.controls.widget.control.ControlListener;

import java.io.File;

/**
 * Reads the picture that a picker returned (its content Uri, or the "path" extra) and hands its file on.
 */
public class ImageResultHandler {

    public static void handle(Intent data, ControlListener listener) {
        String path = data.getData() != null ? CameraUtils.getPath(data.getData()) : data.getStringExtra("path");
        if (path != null) {
            listener.onPhotoTaken(new File(path));
        }
    }
}
