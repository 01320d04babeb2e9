/*
 * Glide target that paints the loaded bitmap onto a host view's canvas itself, and until then
 * paints a spinning loading icon with a percentage under it. loadUrl registers this object with
 * the OkHttp progress module, so onProgress receives byte counts and sets progressText;
 * onResourceReady and onLoadFailed clear that text again. The host view must call setViewSize once
 * its size is known and call drawLoading from its own draw pass. While text is shown, drawLoading
 * invalidates the view on every frame, which is what drives the animation. The view is held only
 * weakly.
 */
package com.teltano.loochadroid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.glide.OkHttpProgressGlideModule;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class ProgressBitmapTarget extends SimpleTarget<Bitmap> implements OkHttpProgressGlideModule.ProgressUpdateListener{
    private WeakReference<View> viewRef;
    private Bitmap loadingBitmap;
    private Bitmap bitmap;
    /**
     * Destination of the bitmap in view coordinates; stays null until both a bitmap and a non-zero
     * view size are known.
     */
    private Rect bounds;
    /**
     * Rotation accumulates here across frames because postRotate adds to the existing matrix
     * rather than replacing it.
     */
    private Matrix matrix;
    private int viewWidth;
    private int viewHeight;
    private int pivotX;
    private int pivotY;
    /**
     * Top-left corner that centres the loading icon in the view; negative when the view is smaller
     * than the icon.
     */
    private int offsetX;
    private int offsetY;
    private String progressText = null;
    private Paint paint;
    /**
     * Zero means no earlier frame, so the next frame rotates by nothing instead of by the whole
     * uptime.
     */
    private long lastRotateTime = 0;
    private float textBaseline;
    private String url;

    public ProgressBitmapTarget(View view) {
        this.viewRef = new WeakReference<View>(view);
        Resources resources = view.getResources();
        this.loadingBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_image_pager_loading)).getBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.parseColor("#0068b7"));
        paint.setTextSize(resources.getDimension(R.dimen.theme_dimen_text_medium));
        paint.setTextAlign(Paint.Align.CENTER);
        matrix = new Matrix();
        pivotX = loadingBitmap.getWidth() / 2;
        pivotY = loadingBitmap.getHeight() / 2;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float ascent = Math.abs(fontMetrics.top);
        float height = ascent + Math.abs(fontMetrics.bottom);
        // Centre the progress text vertically within the loading icon
        textBaseline = ascent + (loadingBitmap.getHeight() - height) / 2;
    }

    protected void invalidateView() {
        if (viewRef.get() != null) {
            viewRef.get().invalidate();
        }
    }

    // Fits the bitmap inside the view, centred, keeping its aspect ratio
    protected void updateBounds() {
        // Whichever of setViewSize and onResourceReady supplies the last missing piece is the call
        // that computes the bounds.
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int left = 0;
        int top = 0;
        int right = viewWidth;
        int bottom = viewHeight;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Compares aspect ratios by cross-multiplying: true when the view is relatively taller, so
        // the bitmap spans the full width with equal bands above and below. Example: view 100x200,
        // bitmap 100x100 gives dh = (20000 - 10000) / 200 = 50 and bounds (0, 50, 100, 150).
        if (viewHeight * bitmapWidth > viewWidth * bitmapHeight) {
            int dh = (viewHeight * bitmapWidth - viewWidth * bitmapHeight) / (bitmapWidth * 2);
            top += dh;
            bottom -= dh;
        } else {
            // Bitmap spans the full height with side bands; view 200x100 and bitmap 100x100 give
            // dw = 50 and bounds (50, 0, 150, 100). Equal ratios give dw = 0.
            int dw = (viewWidth * bitmapHeight - viewHeight * bitmapWidth) / (bitmapHeight * 2);
            left += dw;
            right -= dw;
        }
        bounds = new Rect(left, top, right, bottom);
        invalidateView();
    }

    public void setViewSize(int width, int height) {
        // Repeated calls with the same size change nothing and cause no redraw.
        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;
            offsetX = (this.viewWidth - loadingBitmap.getWidth()) / 2;
            offsetY = (this.viewHeight - loadingBitmap.getHeight()) / 2;
            updateBounds();
        }
    }

    public void drawLoading(Canvas canvas) {
        if (bitmap != null && this.bounds != null) {
            canvas.drawBitmap(bitmap, null, this.bounds, paint);
        }
        // Spinner and percentage are drawn only while a progress value is held.
        if (progressText != null) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            long now = SystemClock.uptimeMillis();
            // The loading icon turns once every 1.5 seconds
            float rotateAngle = 0F;
            if (lastRotateTime != 0) {
                // Angle grows in proportion to elapsed time: a 50 ms gap between frames gives 50 /
                // 1500 * 360 = 12 degrees.
                float rotate = (now - lastRotateTime) / 1500F;
                rotateAngle = 360F * rotate;
            }
            lastRotateTime = now;
            matrix.postRotate(rotateAngle, pivotX, pivotY);
            canvas.drawBitmap(loadingBitmap, matrix, paint);
            canvas.restore();
            // The paint is centre-aligned, so x is the middle of the view; the baseline is placed
            // inside the icon's area.
            canvas.drawText(progressText, viewWidth / 2F, textBaseline + offsetY, paint);
            // Requests the next frame, keeping the animation running until progressText is
            // cleared.
            invalidateView();
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // Clearing the text stops the spinner and the redraw loop.
        progressText = null;
        // Redelivery of the same bitmap skips recomputing the bounds.
        if (resource == bitmap) {
            return;
        }
        bitmap = resource;
        updateBounds();
    }

    public void downloadImage(){
        OkHttpProgressGlideModule.forget(FileUtils.getDownloadUrl(url));
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        bitmap = null;
        progressText = null;
        invalidateView();
    }

    @Override
    public void onLoadCleared(Drawable errorDrawable) {
        super.onLoadCleared(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Resets the frame clock so the first frame of a new load does not jump by the time since
        // the previous load.
        lastRotateTime = 0;
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        // Previous percentage read back from progressText, with -1 supplied as the fallback.
        int lastPregress = ConvertUtil.stringToInt(progressText, -1);
        // Computed in long arithmetic before narrowing; 512 of 2048 bytes gives 25.
        int progress = (int) (100 * bytesRead / expectedLength);
        // Only a higher percentage updates the text, so redraw requests come at most once per
        // point.
        if (progress > lastPregress) {
            progressText = progress >= 0 ? String.valueOf(progress) : null;
            if (progressText != null) {
                invalidateView();
            }
        }
    }

    @Override
    public float getGranularity() {
        return 1f;
    }

    public void loadUrl(String url){
        // The stored url is the converted download URL, while the registration key is its path; if
        // the URL cannot be parsed the raw argument is used as the key.
        this.url = FileUtils.getDownloadUrl(url);
        String path = url;
        try {
            path = new URL(this.url).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        OkHttpProgressGlideModule.expect(path, this);
    }
}
