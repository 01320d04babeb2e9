package com.teltano.loochadroid.gesture;

/**
 * Callbacks of TouchHandler: a drag by a delta, a fling from a point with a velocity (already
 * negated, in pixels per second), and a scale by a factor around a focus point.
 */
interface GestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
