/*
 * Receives a bitmap from the Picasso loader, fits it centred into a rectangle sized to the host
 * view, and paints it under a rotating loading icon and percentage text. loadUrl2 starts the image
 * load into this target, and setDownloadUrl registers for progress callbacks matched by URL. No
 * image rectangle exists until setSize supplies a nonzero size and a bitmap has arrived. State
 * changes post an invalidate to the weakly held view.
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
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.ProgressManager;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.lang.ref.WeakReference;

/**
 * 带进度条的ImageTarget，支持显示任意的下载进度
 * 管理图片大小、图片下载进度条的绘制、以及图片的裁剪
 *
 */
public class ProgressImageTarget implements Target, ProgressManager.ProgressListener {
    private int viewWidth, viewHeight;
    /**
     * Top-left offset that centres the loading icon in the view, plus the icon's own centre, which
     * is the rotation pivot.
     */
    private int loadingX, loadingY, loadingCenterX, loadingCenterY;
    private Bitmap bitmap;
    private Paint paint;
    private Matrix matrix;
    private Rect drawRect;
    private float textBaseline;
    private WeakReference<View> viewRef;
    private Bitmap loadingBitmap;
    /**
     * Last reported percentage as text; null hides the spinner and stops the self-repeating redraw
     * in draw.
     */
    private String progressText = null;
    private long lastFrameTime = 0;

    private String downloadUrl;
    private String url;

    public ProgressImageTarget(View view) {
        viewRef = new WeakReference<View>(view);

        Resources res = view.getResources();
        loadingBitmap = ((BitmapDrawable) res.getDrawable(com.teltano.loochadroid.LoochaNewGallery.R.drawable.ic_image_pager_loading)).getBitmap();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.parseColor("#0068b7"));
        paint.setTextSize(res.getDimension(com.teltano.loochadroid.LoochaNewGallery.R.dimen.theme_dimen_text_medium));
        paint.setTextAlign(Paint.Align.CENTER);

        matrix = new Matrix();

        loadingCenterX = loadingBitmap.getWidth() / 2;
        loadingCenterY = loadingBitmap.getHeight() / 2;

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
        // Baseline offset that centres the text's top-to-bottom extent vertically within the
        // icon's height.
        textBaseline = (loadingBitmap.getHeight() - textHeight) / 2 + Math.abs(fontMetrics.top);
    }

    protected void invalidateView() {
        if (viewRef.get() != null) {
            viewRef.get().postInvalidate();
        }
    }

    // 按比例裁剪
    // 1. 当图片比例大于宽高比例时，按高裁剪
    // 2. 当图片比例小于宽高比例时，按宽裁剪
    protected void computeCropRect() {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        int width = viewWidth, height = viewHeight;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Cross-multiplied aspect ratios: bitmapRatio > screenRatio exactly when w/h exceeds
        // width/height, meaning the bitmap is relatively wider than the view.
        int bitmapRatio = height * w;
        int screenRatio = width * h;
        int left = 0, top = 0;
        // Example: a 100x100 view and a 200x100 bitmap give 20000 > 10000 and top = 10000/400 =
        // 25, so the bitmap is drawn into (0,25,100,75) and keeps its 2:1 shape, centred.
        if (bitmapRatio > screenRatio) {
            // 按高裁剪
            top = (bitmapRatio - screenRatio) / (w * 2);
            height -= top;
        } else {
            // 按宽裁剪
            left = (screenRatio - bitmapRatio) / (h * 2);
            width -= left;
            top = 0;
        }
        drawRect = new Rect(left, top, width, height);

        invalidateView();
    }

    public void setSize(int w, int h) {
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            loadingX = (viewWidth - loadingBitmap.getWidth()) / 2;
            loadingY = (viewHeight - loadingBitmap.getHeight()) / 2;

            computeCropRect();
        }
    }

    public void draw(Canvas canvas) {
        if (bitmap != null && drawRect != null) {
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        }
        if (progressText != null) {
            canvas.save();
            canvas.translate(loadingX, loadingY);

            long current = SystemClock.uptimeMillis();
            // One full turn every 1500 ms, so 50 ms between frames adds 12 degrees; the first
            // frame after a reset adds none.
            float deltaAngle = (lastFrameTime == 0) ? 0 : (float) (current - lastFrameTime) / 1500 * 360;
            lastFrameTime = current;

            // The matrix is never reset, so rotations accumulate frame by frame around the icon
            // centre.
            matrix.postRotate(deltaAngle, loadingCenterX, loadingCenterY);
            canvas.drawBitmap(loadingBitmap, matrix, paint);
            canvas.restore();

            canvas.drawText(progressText, viewWidth / 2f, loadingY + textBaseline, paint);

            // Requests another frame so the spinner keeps turning for as long as progress text is
            // set.
            invalidateView();
        }
    }

    @Override
    public void onBitmapLoaded(Drawable drawable, Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != this.bitmap) {
            this.bitmap = bitmap;
            computeCropRect();
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        bitmap = null;
        invalidateView();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // 重置当前动画的状态
        lastFrameTime = 0;
    }

    public void loadUrl2(String u) {
        // Reloading the current URL is ignored; a new URL clears the old image and progress before
        // Picasso loads into this target.
        if (!TextUtils.equals(u, url)) {
            url = u;
            bitmap = null;
            progressText = null;
            Picasso.getInstance().loadUrl(url).noFade().noPlaceholder().into(this);
        }
    }

    // load the async file
    public void setDownloadUrl(String url)
    {
        // Stored in the form that onProgress compares callback URLs against.
        downloadUrl = FileUtils.getDownloadUrl(url);
        ProgressManager.register(this);
    }

    @Override
    public void onProgress(String callbackUrl, int progress) {
        // Callbacks for other downloads also reach this listener and are dropped here.
        if(!TextUtils.equals(downloadUrl, callbackUrl))
        {
            return;
        }
        // Only a value larger than the one already shown replaces it, so late or repeated
        // callbacks cannot move the percentage backwards.
        if (progress > ConvertUtil.stringToInt(progressText, -1)) {
            progressText = (progress >= 0) ? String.valueOf(progress) : null;
            if (progressText != null) {
                invalidateView();
            }
        }
    }

}
