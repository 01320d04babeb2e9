/*
 * Pairs an arbitrary tag with a Bitmap, both fixed at construction; subclasses derive a state code
 * and a video flag from the tag.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Bitmap;

public abstract class BitmapTagHolder<T> {

    private T tag;
    private Bitmap bitmap;

    public BitmapTagHolder(T tag, Bitmap image) {
        this.tag = tag;
        this.bitmap = image;
    }

    public T getTag() {
        return tag;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public abstract int getState();

    public abstract boolean isVideo();
}
