package com.teltano.loochadroid.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One image request: a url or a drawable resource, with its options. into() loads it
 * asynchronously; get() loads it on the calling thread.
 */
public class RequestCreator {
    private final Picasso picasso;
    private final String url;
    private final int resId;
    private boolean noFade;
    private boolean noPlaceholder;
    private int placeholderResId;
    private int errorResId;
    private int targetWidth, targetHeight;
    private boolean centerInside;

    RequestCreator(Picasso picasso, String url, int resId) {
        this.picasso = picasso;
        this.url = url;
        this.resId = resId;
    }

    /** Shows the image at once instead of fading it in. */
    public RequestCreator noFade() {
        noFade = true;
        return this;
    }

    /** No placeholder is shown or handed to the target while loading. */
    public RequestCreator noPlaceholder() {
        noPlaceholder = true;
        return this;
    }

    /** Kept for old callers: bitmaps are pooled by Glide, so there is nothing more to free. */
    public RequestCreator purgeable() {
        return this;
    }

    public RequestCreator placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    public RequestCreator error(int resId) {
        errorResId = resId;
        return this;
    }

    public RequestCreator resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    /** Scales the image to fit inside the resize bounds, keeping its aspect ratio. */
    public RequestCreator centerInside() {
        centerInside = true;
        return this;
    }

    private Drawable placeholderDrawable() {
        if (noPlaceholder || placeholderResId == 0) {
            return null;
        }
        return picasso.getContext().getResources().getDrawable(placeholderResId);
    }

    private BitmapRequestBuilder<?, Bitmap> bitmapRequest() {
        RequestManager manager = Glide.with(picasso.getContext());
        BitmapRequestBuilder<?, Bitmap> request = url != null
                ? manager.load(url).asBitmap() : manager.load(resId).asBitmap();
        if (targetWidth > 0 && targetHeight > 0) {
            request.override(targetWidth, targetHeight);
            if (centerInside) {
                request.fitCenter();
            }
        }
        if (noFade) {
            request.dontAnimate();
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        return request;
    }

    /**
     * Loads into the target. The target is told onPrepareLoad first (with the placeholder, unless
     * noPlaceholder), then onBitmapLoaded or onBitmapFailed. A later request for the same target
     * replaces this one.
     */
    public void into(final Target target) {
        target.onPrepareLoad(placeholderDrawable());
        SimpleTarget<Bitmap> request = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                picasso.finish(target, this);
                target.onBitmapLoaded(null, resource, url != null ? Picasso.LoadedFrom.NETWORK : Picasso.LoadedFrom.DISK);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                picasso.finish(target, this);
                target.onBitmapFailed(errorDrawable);
            }
        };
        picasso.track(target, request);
        bitmapRequest().into(request);
    }

    /**
     * Loads into the image view (animated GIFs stay animated) and then reports to the callback:
     * onSuccess with the url and, for a still image, its bitmap; onError on failure.
     */
    public void into(ImageView view, final BitmapCallback callback) {
        RequestManager manager = Glide.with(picasso.getContext());
        DrawableRequestBuilder<?> request = url != null ? manager.load(url) : manager.load(resId);
        if (!noPlaceholder && placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        if (noFade) {
            request.dontAnimate();
        }
        if (targetWidth > 0 && targetHeight > 0) {
            request.override(targetWidth, targetHeight);
            if (centerInside) {
                request.fitCenter();
            }
        }
        request.into(new GlideDrawableImageViewTarget(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                if (callback != null) {
                    Bitmap bitmap = resource instanceof GlideBitmapDrawable
                            ? ((GlideBitmapDrawable) resource).getBitmap() : null;
                    callback.onSuccess(url, bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public void into(ImageView view) {
        into(view, null);
    }

    /**
     * Loads the bitmap on the calling thread: first is the bitmap (null on failure), second where
     * it came from. A drawable resource is decoded directly, so it may be asked for on the main
     * thread; a url may not (Glide refuses to block the main thread).
     */
    public Pair<Bitmap, Picasso.LoadedFrom> get() {
        if (url == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(picasso.getContext().getResources(), resId);
            return new Pair<>(bitmap, Picasso.LoadedFrom.DISK);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return new Pair<>(null, null);
        }
        try {
            int width = targetWidth > 0 ? targetWidth : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
            int height = targetHeight > 0 ? targetHeight : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
            Bitmap bitmap = bitmapRequest().into(width, height).get();
            return new Pair<>(bitmap, Picasso.LoadedFrom.NETWORK);
        } catch (Exception e) {
            return new Pair<>(null, null);
        }
    }
}
