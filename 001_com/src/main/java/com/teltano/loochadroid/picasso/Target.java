package com.teltano.loochadroid.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives the result of a Picasso request started with RequestCreator.into(Target). Callbacks
 * arrive on the main thread.
 */
public interface Target {

    /**
     * The cached drawable is the one already in memory for this request, or null; the bitmap is
     * the loaded image.
     */
    void onBitmapLoaded(Drawable cachedDrawable, Bitmap bitmap, Picasso.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);

    /**
     * A target that only keeps the loaded bitmap, for views that draw it themselves. A failure
     * drops the bitmap.
     */
    abstract class BitmapTarget implements Target {
        protected Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public void onBitmapLoaded(Drawable cachedDrawable, Bitmap bitmap, Picasso.LoadedFrom from) {
            this.bitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            this.bitmap = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
