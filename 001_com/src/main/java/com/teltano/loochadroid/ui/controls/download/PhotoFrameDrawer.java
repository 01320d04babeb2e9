package com.teltano.loochadroid.ui.controls.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

/**
 * One photo frame of a view of width x height: it draws its bitmap cropped to the whole view, to
 * the large left two thirds or to a small third of half the height, fading in over a short time
 * after each new bitmap.
 */
public class PhotoFrameDrawer {
    private static final long FADE_MILLIS = 300;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private Bitmap bitmap;
    private long shownAt;

    public PhotoFrameDrawer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        shownAt = SystemClock.uptimeMillis();
    }

    public boolean isAnimating() {
        return bitmap != null && SystemClock.uptimeMillis() - shownAt < FADE_MILLIS;
    }

    public void draw(Canvas canvas) {
        drawInto(canvas, width, height);
    }

    public void drawLarge(Canvas canvas) {
        drawInto(canvas, width * 2 / 3, height);
    }

    public void drawSmall(Canvas canvas) {
        drawInto(canvas, width / 3, height / 2);
    }

    /**
     * The middle of the bitmap that has the frame's proportions, scaled into the frame.
     */
    private void drawInto(Canvas canvas, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw * h > bh * w) {
            int cw = bh * w / h;
            source.set((bw - cw) / 2, 0, (bw + cw) / 2, bh);
        } else {
            int ch = bw * h / w;
            source.set(0, (bh - ch) / 2, bw, (bh + ch) / 2);
        }
        target.set(0, 0, w, h);
        long elapsed = SystemClock.uptimeMillis() - shownAt;
        paint.setAlpha(elapsed >= FADE_MILLIS ? 255 : (int) (255 * elapsed / FADE_MILLIS));
        canvas.drawBitmap(bitmap, source, target, paint);
    }
}
