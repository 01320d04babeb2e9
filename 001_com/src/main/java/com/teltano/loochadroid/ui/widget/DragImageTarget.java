package com.teltano.loochadroid.ui.widget;

import android.graphics.Rect;

/**
 * Generic interface for a target of a dragged image
 */
public interface DragImageTarget {
    /**
     * Takes int coordinates, so float drag positions must be converted first.
     */
    boolean isPointInside(int x, int y);

    void setImageTag(BitmapTagHolder tagHolder);

    Rect computeTargetRect(DragImageCallback callback, int x, int y, BitmapTagHolder tagHolder);

    void reset();
}
