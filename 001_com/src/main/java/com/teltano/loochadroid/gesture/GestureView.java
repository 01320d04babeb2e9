/*
 * An ImageView that loads a remote image with Glide and routes scaling, clicks and long clicks
 * through an ImageTouchHelper, while a ProgressBitmapTarget draws a loading state. loadImage
 * records the url, clears imageLoaded and starts a request of one of three kinds: a GIF request, a
 * normal request with a thumbnail, or a plain request. Glide's success and failure callbacks set
 * imageLoaded and call downloadImage on the ProgressBitmapTarget. Image and frame changes call the
 * helper's update, and onDraw paints the loading overlay until a load succeeds. The view's own
 * scale type is fixed to MATRIX; setScaleType calls go to the helper instead.
 */
package com.teltano.loochadroid.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltano.loochadroid.ImageApplier;
import com.teltano.loochadroid.ProgressBitmapTarget;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * A zoomable ImageView.
 */
public class GestureView extends ImageView  implements RequestListener<String, GlideDrawable> {

    /**
     * Receives the scale type, listeners and update() calls. It is null until initViews runs at
     * the end of each constructor, hence the null checks in the overrides.
     */
    private ImageTouchHelper scaleController;
    private ImageApplier drawableListener;
    /**
     * Is told the measured size, the url being loaded and each load outcome, and draws the loading
     * overlay.
     */
    ProgressBitmapTarget zoomController;

    /**
     * The url of the last accepted loadImage call, used to ignore repeat requests.
     */
    protected String currentUrl;
    /**
     * False from the start of each load until Glide reports a ready resource; while false, onDraw
     * adds the loading overlay.
     */
    protected boolean imageLoaded = false;

    public GestureView(Context context) {
        super(context);
        initViews(context);
    }

    public GestureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GestureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GestureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }
    private  void initViews(Context context){
        scaleController = new ImageTouchHelper(this);
        zoomController = new ProgressBitmapTarget(this);
        // Calls super directly because the override below forwards to scaleController instead of
        // changing the view's own type.
        super.setScaleType(ScaleType.MATRIX);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps zoomController in step with the measured size on every measure pass.
        zoomController.setViewSize(getMeasuredWidth(), getMeasuredHeight());

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!imageLoaded){
            zoomController.drawLoading(canvas);
        }
    }
    /**
     * Empty urls and the url already requested are ignored, so repeated binds do not restart the
     * request; synchronized serialises updates to currentUrl.
     */
    public synchronized void loadImage(String url,String thumb){
        if (TextUtils.isEmpty(url)||TextUtils.equals(url,currentUrl))
            return;
        currentUrl= url;
        imageLoaded =false;
        // zoomController learns the url before any request starts; all three branches report the
        // outcome back to it through downloadImage.
        zoomController.loadUrl(url);
        if(ConvertUtil.isGifByUrl(url)){
            // GIFs get their own typed listener and SOURCE disk caching, and dontAnimate turns off
            // Glide's transition.
            Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).asGif().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GifDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                    imageLoaded = false;
                    zoomController.downloadImage();
                    // Returning false lets Glide go on to apply its normal handling to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    imageLoaded = true;
                    zoomController.downloadImage();
                    return false;
                }
            }).into((ImageView) this);
        }else if (!TextUtils.isEmpty(thumb)) {
            // The thumb url is loaded as a Glide thumbnail request alongside the full image.
            Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).thumbnail(
                    Glide.with(getContext()).load(FileUtils.getDownloadUrl(thumb))
            ).dontAnimate().listener(this).into((ImageView) this);
        }else{
            Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).dontAnimate().listener(this).into((ImageView) this);
        }

    }
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleController != null)
            scaleController.setScaleType(scaleType);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (scaleController != null)
            scaleController.setOnLongClickListener(l);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (scaleController != null)
            scaleController.setOnClickListener(l);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // update runs after the superclass has stored the drawable, and drawableListener is then
        // handed this view.
        if (scaleController != null) {
            scaleController.update();
        }
        if (drawableListener != null) {
            drawableListener.apply(this);
        }

    }
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (scaleController != null) {
            scaleController.update();
        }
    }
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (scaleController != null) {
            scaleController.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of frame triggers update, so unchanged layouts skip the
        // recalculation.
        if (changed) {
            if (scaleController != null) {
                scaleController.update();
            }
        }
        return changed;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnSetImageDrawableListener(ImageApplier listener) {
        drawableListener = listener;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Shared by both non-GIF branches; after a failure the loading overlay keeps being drawn.
        imageLoaded = false;
        zoomController.downloadImage();
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        imageLoaded = true;
        zoomController.downloadImage();
        return false;
    }
}
