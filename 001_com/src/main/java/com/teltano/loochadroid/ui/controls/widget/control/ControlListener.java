package com.teltano.loochadroid.ui.controls.widget.control;

import java.io.File;

/**
 * Told of the picture that a camera or picker returned.
 */
public interface ControlListener {

    void onPhotoTaken(File file);
}
