package com.teltano.loochadroid.photoedit.filter;

import android.graphics.Bitmap;

/**
 * A picture being filtered: the source bitmap, a buffer of its ARGB pixels that the filters
 * change, and the bitmap that the buffer is written to.
 */
public class Image {
    private final Bitmap image;
    private Bitmap destImage;
    private final int width;
    private final int height;
    public int[] colorArray;

    public Image(Bitmap image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
        colorArray = new int[width * height];
        image.getPixels(colorArray, 0, width, 0, 0, width, height);
        destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getDestImage() {
        return destImage;
    }

    public void copyPixelsFromBuffer() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
    }

    /** Drops the result bitmap (after a failed filter); the source belongs to the caller. */
    public void recycle() {
        if (destImage != null && !destImage.isRecycled()) {
            destImage.recycle();
        }
        destImage = null;
    }

    /** Drops the pixel buffer; the result bitmap stays usable. */
    public void clean() {
        colorArray = null;
    }
}
