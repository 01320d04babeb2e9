package com.aviary.android.feather.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner: one image turned step by step around its centre while running. The busy rows and
 * the network test use it as a compound or image drawable, with start and stop.
 */
public class AnimatedRotateDrawable extends Drawable implements Animatable, Runnable {

    /** Steps in one full turn. */
    public static final int DEFAULT_FRAMES = 12;
    /** Time for one full turn, in milliseconds. */
    public static final int DEFAULT_DURATION = 1200;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final int frames;
    private final int frameTime;
    private int frame;
    private boolean running;

    public AnimatedRotateDrawable(Resources res, int resId) {
        this(res, resId, DEFAULT_FRAMES, DEFAULT_DURATION);
    }

    public AnimatedRotateDrawable(Resources res, int resId, int frames, int duration) {
        this.bitmap = BitmapFactory.decodeResource(res, resId);
        this.frames = Math.max(1, frames);
        this.frameTime = Math.max(1, duration / this.frames);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.rotate(frame * 360f / frames, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            nextFrame();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** The step shown now, 0 to frames - 1. */
    public int getFrame() {
        return frame;
    }

    @Override
    public void run() {
        frame = (frame + 1) % frames;
        invalidateSelf();
        nextFrame();
    }

    private void nextFrame() {
        unscheduleSelf(this);
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + frameTime);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            unscheduleSelf(this);
        } else if (running && (changed || restart)) {
            nextFrame();
        }
        return changed;
    }
}
