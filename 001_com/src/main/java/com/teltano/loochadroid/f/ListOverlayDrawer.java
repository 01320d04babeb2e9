package com.teltano.loochadroid.f;

import android.graphics.Canvas;

/**
 * Draws over a list, on the list's canvas.
 */
public interface ListOverlayDrawer {

    void onDraw(Canvas canvas);
}
