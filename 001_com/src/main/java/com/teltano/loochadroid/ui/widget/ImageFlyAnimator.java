/*
 * Moves a BitmapTagHolder from one DragImageView to another and animates its bitmap flying between
 * their hit rects. The constructor transfers the tag at once. Call draw on each frame until it
 * returns false; by then finish has reset the target view.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Animates an image flying from the rect of one view to the rect of another.
 */
public class ImageFlyAnimator {
    private static final long ANIMATION_DURATION_MS = 200;

    public BitmapTagHolder tagHolder;
    /**
     * Initial and final rect of the animation (in pixels).
     */
    public Rect fromRect;
    public Rect toRect;
    private final Rect drawRect = new Rect();

    private long startTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Held weakly, so a pending animation does not keep the view alive; finish skips the reset if
     * the view has been collected.
     */
    private WeakReference<DragImageView> targetView;

    private static final int PHASE_INITIAL = 1;
    private static final int PHASE_ANIMATE = 2;
    private static final int PHASE_FINISHED = 3;
    private int phase;

    public ImageFlyAnimator(DragImageView srcTargetView, DragImageView targetView) {
        this.tagHolder = srcTargetView.removeImageTag(true);
        this.fromRect = new Rect();
        srcTargetView.getHitRect(fromRect);

        this.toRect = new Rect();
        targetView.getHitRect(toRect);
        targetView.setImageTag(tagHolder);
        this.targetView = new WeakReference<DragImageView>(targetView);

        phase = PHASE_INITIAL;
    }

    public void finish() {
        phase = PHASE_FINISHED;
        if(targetView!=null && targetView.get()!=null) {
            targetView.get().reset();
        }
    }

    /**
     * @return true to keep drawing
     */
    public boolean draw(Canvas canvas) {
        if (phase == PHASE_INITIAL) {
            startTime = SystemClock.uptimeMillis();
            phase = PHASE_ANIMATE;
        }

        if (phase == PHASE_ANIMATE) {
            long now = SystemClock.uptimeMillis();
            // Progress is linear over 200 ms and clamped to 1. With fromRect.left 0 and
            // toRect.left 100, a frame drawn 100 ms in gives pos 0.5 and a left offset of 50.
            // Width and height are interpolated the same way.
            float pos = (now - startTime) / (float)ANIMATION_DURATION_MS;
            if (pos >= 1) {
                phase = PHASE_FINISHED;
            }
            pos = Math.min(pos, 1.0f);
            canvas.save();
            canvas.translate(
                    fromRect.left - (fromRect.left - toRect.left) * pos,
                    fromRect.top - (fromRect.top - toRect.top) * pos);
            drawRect.set(0, 0, (int) (fromRect.width() - (fromRect.width() - toRect.width())*pos),
                    (int) (fromRect.height() - (fromRect.height() - toRect.height())*pos));
            if(this.tagHolder!=null) {
                canvas.drawBitmap(this.tagHolder.getBitmap(), null, drawRect, paint);
            }
            canvas.restore();
        }
        if (phase == PHASE_FINISHED) {
            finish();
        }
        // The frame where pos reaches 1 is still drawn at the target rect, but the phase is
        // already finished, so this returns false after finish has reset the target.
        return phase == PHASE_ANIMATE;
    }
}
