package com.teltano.loochadroid.ui.widget;

/**
 * The view whose images a DragLayer drags: it picks the image under a point, follows the drag
 * over its slots, and is told when the drag is over. Points are in the controller's own
 * coordinates.
 */
public interface DragController {
    void startDrag(float x, float y);

    /** The drag moved; the controller rearranges its slots after the drop target. */
    void refreshDrag();

    void endDrag();
}
