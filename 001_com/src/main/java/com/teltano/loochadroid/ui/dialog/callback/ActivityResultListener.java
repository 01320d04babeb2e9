package com.teltano.loochadroid.ui.dialog.callback;

import android.content.Intent;

/**
 * Part of a screen that gets the results of the activities it starts, handed on by its screen.
 */
public interface ActivityResultListener {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
