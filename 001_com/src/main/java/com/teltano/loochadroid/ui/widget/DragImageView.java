/*
 * An image slot for a drag-and-drop picker. It shows a placeholder until it holds a
 * BitmapTagHolder, then draws that holder's bitmap plus an overlay chosen by the holder's state.
 * setLoveImage turns a CachedFileInfo into such a holder, from a local video thumbnail or a Glide
 * bitmap load, and reset shows it. As a DragImageTarget it reports its hit rectangle and records
 * that a hit test happened, which consumeHitTested reads and clears. noImageTag and imageTag
 * together give three cases: never set, set, and set then removed.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

public class DragImageView extends ImageView implements DragImageTarget {

    private Bitmap uploadBitmap;
    private Bitmap successBitmap;
    private Bitmap failBitmap;

    private Bitmap videoIconBitmap;
    private CachedFileInfo loveImage;
    private final Rect hitRect = new Rect();
    private BitmapTagHolder imageTag;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * False from the first non-null setImageTag until resetImage; removeImageTag(true) leaves it
     * false while clearing imageTag, which isTagEmpty reports.
     */
    private boolean noImageTag = true;
    private boolean hitTested = false;

    public DragImageView(Context context) {
        super(context);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        setPlaceholder();
    }

    private void setPlaceholder() {
        setScaleType(ScaleType.CENTER);
        setImageResource(com.teltano.loochadroid.college.R.drawable.ic_fall_inlove_add_img);
    }

    /**
     * A null tag is ignored, so this cannot clear the slot.
     */
    @Override
    public void setImageTag(BitmapTagHolder tag) {
        if (tag != null) {
            imageTag = tag;
            noImageTag = false;
        }
    }

    /**
     * With true, clears the holder and shows a blank CENTER_CROP image but keeps the slot marked
     * as used; with false, only returns the holder.
     */
    public BitmapTagHolder removeImageTag(boolean keepHolder) {
        BitmapTagHolder old = imageTag;
        if (keepHolder) {
            imageTag = null;
            reset();
        }
        return old;
    }

    /**
     * Returns true only if a tag had been set; the slot then goes back to the CENTER placeholder.
     */
    public boolean resetImage() {
        boolean ret = false;
        if (!noImageTag) {
            imageTag = null;
            reset();
            noImageTag = true;
            ret = true;
            setPlaceholder();
        }
        return ret;
    }

    @Override
    public void reset() {
        if (imageTag != null) {
            setImageBitmap(imageTag.getBitmap());
        } else {
            setImageBitmap(null);
        }
        setScaleType(ScaleType.CENTER_CROP);
    }

    public boolean isNoImageTag() {
        return noImageTag;
    }

    public boolean isTagEmpty() {
        return !noImageTag && imageTag == null;
    }

    /**
     * Read-and-clear: returns whether computeTargetRect ran since the last call.
     */
    public boolean consumeHitTested() {
        boolean orig = hitTested;
        hitTested = false;
        return orig;
    }

    /**
     * Ignores its arguments and returns the view's hit rect in parent coordinates; the same Rect
     * is reused and overwritten on every call.
     */
    @Override
    public Rect computeTargetRect(final DragImageCallback dragImageCallback, final int rootX, final int rootY, final BitmapTagHolder dragTagHolder) {
        hitTested = true;
        getHitRect(hitRect);
        return hitRect;
    }

    /**
     * Ignores the coordinates; accepts only while a holder in state 0 is present.
     */
    @Override
    public boolean isPointInside(final int rootX, final int rootY) {
        return !noImageTag && imageTag != null && imageTag.getState() == 0;
    }

    /**
     * Start of the current spin in uptime milliseconds, or -1 when no spin is running.
     */
    private long startTime = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Created without a Looper, so it runs on the thread that builds the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (imageTag != null && imageTag.getTag() instanceof CachedFileInfo) {
                    CachedFileInfo file = (CachedFileInfo) imageTag.getTag();
                    file.state = 0;
                    invalidate();
                }
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageTag != null) {
            int state = imageTag.getState();
            if (state == 1) {
                // Kept across frames because the state 1 branch returns before the reset at the
                // end of onDraw.
                if (startTime == -1) {
                    startTime = SystemClock.uptimeMillis();
                }
                Bitmap bmp = getUploadBitmap();
                if (bmp == null) {
                    return;
                }

                final int wBmp = bmp.getWidth();
                final int hBmp = bmp.getHeight();
                float x = (this.getWidth() - wBmp) / 2.0f;
                float y = (this.getHeight() - hBmp) / 2.0f;

                canvas.save();
                canvas.translate(x, y);
                final int ANIMATION_DURATION = 800;
                // Elapsed time wraps every 800 ms; after 200 ms the rotation is 200 * 360 / 800 =
                // 90 degrees.
                final long duration = (SystemClock.uptimeMillis() - startTime) % ANIMATION_DURATION;
                final float rotation = duration * 360.0f / ANIMATION_DURATION;
                matrix.setRotate(rotation, wBmp / 2.0f, hBmp / 2.0f);
                canvas.drawBitmap(bmp, matrix, paint);
                canvas.restore();

                // Requests another frame so the spinner keeps turning while the state stays 1.
                invalidate();
                return;
            } else if (state == 2) {
                Bitmap bitmap = getSuccessBitmap();
                if (bitmap == null) {
                    return;
                }
                canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2.0f, (getHeight() - bitmap.getHeight()) / 2.0f, paint);
                // Queues only one message, so repeated redraws do not stack timers; one second
                // later the handler sets a CachedFileInfo tag's state to 0 and redraws.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

            } else if (state == 3) {
                Bitmap bitmap = getFailBitmap();
                if (bitmap == null) {
                    return;
                }
                canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2.0f, (getHeight() - bitmap.getHeight()) / 2.0f, paint);

            } else if (state == 0 && imageTag.isVideo()) {
                Bitmap bitmap = getVideoIconBitmap();
                if (bitmap == null) {
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The icon is scaled into the middle sixth of each side; a 120 px view gives 50 to
                // 70.
                int lx = getWidth() * 5 / 12;
                final int ty = getHeight() * 5 / 12;
                final int rx = getWidth() * 7 / 12;
                final int by = getHeight() * 7 / 12;
                srcRect.set(0, 0, width, height);
                dstRect.set(lx, ty, rx, by);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
        // Any frame outside state 1 restarts the next spin from 0 degrees.
        startTime = -1;
    }

    private Bitmap getUploadBitmap() {
        if (uploadBitmap == null) {
            uploadBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.vr.R.drawable.ic_fall_in_love_uploading);
        }
        return uploadBitmap;
    }

    private Bitmap getSuccessBitmap() {
        if (successBitmap == null) {
            successBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.vr.R.drawable.ic_fall_in_love_upload_success);
        }
        return successBitmap;
    }

    private Bitmap getFailBitmap() {
        if (failBitmap == null) {
            failBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.vr.R.drawable.ic_fall_in_love_upload_fail);
        }
        return failBitmap;
    }

    private Bitmap getVideoIconBitmap() {
        if (videoIconBitmap == null) {
            videoIconBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.college.R.drawable.ic_fall_in_love_video);
        }
        return videoIconBitmap;
    }

    /**
     * Drops the Glide target and three overlay bitmaps; the getters reload the bitmaps if the view
     * is drawn again, and setLoveImage recreates the target.
     */
    @Override
    protected void onDetachedFromWindow() {
        imageTarget = null;
        uploadBitmap = null;
        successBitmap = null;
        failBitmap = null;
        super.onDetachedFromWindow();
    }

    /**
     * loveImage must not be null. A null or different localPath starts a new load, preferring
     * localPath over remoteUrl as the source.
     */
    public void setLoveImage(CachedFileInfo loveImage) {
        // Same local file already shown: only update its info and redraw
        if (this.imageTag != null && this.imageTag.getTag() instanceof CachedFileInfo) {
            CachedFileInfo tag = (CachedFileInfo) this.imageTag.getTag();
            if (loveImage.localPath != null && loveImage.localPath.equals(tag.localPath)) {
                tag.serverId = loveImage.serverId;
                tag.remoteUrl = loveImage.remoteUrl;
                tag.localPath = loveImage.localPath;
                tag.state = loveImage.state;
                invalidate();
                return;
            }
        }
        setImageResource(com.teltano.loochadroid.R.drawable.ic_thumb_loading_default);

        this.loveImage = loveImage;
        String dataSource = null;
        if (!TextUtils.isEmpty(loveImage.localPath)) {
            dataSource = loveImage.localPath;
        } else {
            dataSource = loveImage.remoteUrl;
        }
        // Glide center-crops into a square as wide as the screen.
        int width = LoochaApplication.getScreenWidth();

        // A video with no remote URL gets a frame thumbnail made on the calling thread; if that
        // returns null, the loading placeholder stays.
        if(loveImage.isVideo && TextUtils.isEmpty(loveImage.remoteUrl)){
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(dataSource, MediaStore.Images.Thumbnails.MINI_KIND);
            if(videoThumb != null){
                setImageTag(new FileBitmapTag(this.loveImage, videoThumb));
                reset();
            }
        }else {
            if (imageTarget == null) {
                imageTarget = createImageTarget();
            }
            com.bumptech.glide.Glide.with(this.getContext())
                    .load(FileUtils.getDownloadUrl(dataSource))
                    .asBitmap()
                    .centerCrop()
                    .override(width, width)
                    .into(imageTarget);
        }
    }

    /**
     * Loads deliver here; onResourceReady pairs the bitmap with whatever loveImage holds when the
     * load completes.
     */
    private com.bumptech.glide.request.target.Target<Bitmap> imageTarget = createImageTarget();

    private com.bumptech.glide.request.target.Target<Bitmap> createImageTarget() {
        return new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap b, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                if (b != null) {
                    setImageTag(new FileBitmapTag(loveImage, b));
                    reset();
                }
            }
        };
    }
}
