package com.teltano.loochadroid.ui.controls.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * One layer of PhotoChangeLoadableImageView's cross-fade: a bitmap drawn centre-cropped into a
 * fixed width x height that fades in (or, after setFadeOut, fades out) over FADE_DURATION ms from
 * the moment setBitmap gives it a new picture. The bitmap is Glide's, so recycle only drops it.
 */
public class PhotoFadeCanvas {

    public enum RenderQuality {
        FAST, HIGH
    }

    static final long FADE_DURATION = 500;

    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean fadeOut;
    private long fadeStart = -1;

    public PhotoFadeCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        setRenderQuality(RenderQuality.HIGH);
    }

    public void setRenderQuality(RenderQuality quality) {
        paint.setFilterBitmap(quality == RenderQuality.HIGH);
    }

    /**
     * Makes this layer the one that disappears: each new bitmap starts opaque and fades to nothing.
     */
    public void setFadeOut() {
        fadeOut = true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fadeStart = SystemClock.uptimeMillis();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFadingIn() {
        return !fadeOut && isFading();
    }

    public boolean isFadingOut() {
        return fadeOut && isFading();
    }

    private boolean isFading() {
        return bitmap != null && fadeStart >= 0 && SystemClock.uptimeMillis() - fadeStart < FADE_DURATION;
    }

    /**
     * The alpha for now: 0 to 255 while fading in, 255 to 0 while fading out, then held.
     */
    int currentAlpha() {
        long elapsed = fadeStart < 0 ? FADE_DURATION : SystemClock.uptimeMillis() - fadeStart;
        int alpha = (int) (255 * Math.min(elapsed, FADE_DURATION) / FADE_DURATION);
        return fadeOut ? 255 - alpha : alpha;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        int alpha = currentAlpha();
        if (alpha <= 0) {
            return;
        }
        paint.setAlpha(alpha);
        // Centre crop: scale to cover the layer, cut what overflows evenly on both sides.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
        canvas.restore();
    }

    public void recycle() {
        bitmap = null;
        fadeStart = -1;
    }
}
