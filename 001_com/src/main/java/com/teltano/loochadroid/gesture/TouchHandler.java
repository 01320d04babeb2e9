/*
 * Turns raw MotionEvents into drag, fling and scale callbacks on a GestureListener. Each event
 * first goes to a ScaleGestureDetector, which passes on finite scale factors with their focus
 * point, and then through a switch that tracks one active pointer. A drag starts only once the
 * finger has moved at least the system touch slop from its last position. A fling is reported on
 * lift when a drag was under way and either velocity axis reaches the system minimum. The
 * VelocityTracker lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and activePointerIndex
 * is refreshed after every event for the coordinate helpers.
 */
package com.teltano.loochadroid.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchHandler {

    /**
     * Both thresholds come from ViewConfiguration in device-scaled pixels; the fling minimum is in
     * pixels per second.
     */
    private final float minFlingVelocity;
    private final float touchSlop;

    private final ScaleGestureDetector scaleDetector;
    private GestureListener listener;

    private VelocityTracker velocityTracker;

    /**
     * Position of the active pointer at the last accepted drag step; move deltas are measured from
     * here.
     */
    private float lastX;
    private float lastY;

    /**
     * -1 means no pointer is being followed; it is reset on UP and CANCEL.
     */
    private int activePointerId = -1;
    /**
     * Index of activePointerId within the latest event, recomputed after each event; it is -1 when
     * that id is absent.
     */
    private int activePointerIndex = 0;

    private boolean dragging;

    /**
     * Falls back to the first pointer when activePointerIndex is not valid for this event, for
     * example -1.
     */
    private float getPointerX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getPointerY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    TouchHandler(Context context, GestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean result = false;

                float scaleFactor = detector.getScaleFactor();
                // NaN or infinite factors are dropped and reported as unhandled, so the listener
                // only sees usable ratios.
                if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                    TouchHandler.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting every start lets each pinch reach onScale.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean handleTouch(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
            return handleTouchAction(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private boolean handleTouchAction(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture follows pointer 0 and gets a fresh tracker and a cleared drag
                // flag.
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
                lastX = getPointerX(ev);
                lastY = getPointerY(ev);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getPointerX(ev);
                final float y = getPointerY(ev);

                final float dx = x - lastX;
                final float dy = y - lastY;

                if (!dragging) {
                    // Example: with a slop of 16 px, a move of dx=10, dy=12 measures about 15.6
                    // and is not yet a drag, while dx=12, dy=12 measures about 17 and starts one.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);

                    // lastX and lastY advance only while dragging, so small moves add up from the
                    // DOWN position until they cross the slop.
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getPointerX(ev);
                        lastY = getPointerY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        // Example: with vX=-300, vY=900 and a minimum of 150, the larger magnitude
                        // is 900, so a fling is sent.
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than
                        // minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated for the listener, so a finger moving right at
                            // 1200 px/s is reported as -1200.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                // Recycled on every UP, whether or not a fling was sent, so the next DOWN obtains
                // a new one.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = getActionIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                // When the followed pointer lifts, tracking moves to index 1 if index 0 left,
                // otherwise to index 0. lastX and lastY jump to that pointer so the next move does
                // not produce a large delta.
                if (pointerId == activePointerId) {
                    // This was our active pointer going
                    // up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }
        }

        // With no active pointer, id 0 is looked up instead; findPointerIndex returns -1 when the
        // id is not in this event.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId
                : 0);
        return true;
    }

    /**
     * Example: an action of 0x0106 (ACTION_POINTER_UP for the second pointer) masks to 0x0100 and
     * shifts right by 8 to give index 1.
     */
    int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
