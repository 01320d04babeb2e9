package com.teltano.loochadroid.ui.widget;

/**
 * Callback for drag events.
 */
public interface DragImageCallback {
    void onDragStart();

    /**
     * Positions are floats here, unlike the int points DragImageTarget takes.
     */
    void onDragMove(float x, float y);

    void onDragRelease();
}
