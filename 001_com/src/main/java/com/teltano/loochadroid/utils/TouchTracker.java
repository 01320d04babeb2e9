package com.teltano.loochadroid.utils;

import android.view.MotionEvent;

/**
 * Follows a touch gesture: where it went down and how far it has moved since.
 */
public class TouchTracker {
    private float downX;
    private float downY;
    private float deltaX;
    private float deltaY;

    public void track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        deltaX = event.getX() - downX;
        deltaY = event.getY() - downY;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }
}
