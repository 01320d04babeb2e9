package com.handmark.pulltorefresh.library;

import android.view.MotionEvent;

/**
 * Implemented by a screen that tracks gestures: a pull-to-refresh layout hands it each touch
 * event that reaches the layout, before the layout or its list consumes it.
 */
public interface OnDispatchTouchEventListener {
    void onDispatchTouchEvent(MotionEvent ev);
}
