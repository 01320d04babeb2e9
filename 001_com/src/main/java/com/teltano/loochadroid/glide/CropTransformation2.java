/*
 * Crops a Glide bitmap to a fixed width and height. The source is scaled so it covers the whole
 * target, then drawn from the top-left corner, so anything past the right or bottom edge is
 * clipped. A size of zero takes the source's own dimension.
 */
package com.teltano.loochadroid.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropTransformation2 implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int width;
    private int height;

    public CropTransformation2(Context context, int width, int height) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.width = width;
        this.height = height;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();


        // The zero fallback writes back into the fields, so after the first call the size stays
        // fixed and getId reports it. outWidth and outHeight are not used.
        width = (width == 0 ? source.getWidth() : width);
        height = (height == 0 ? source.getHeight() : height);

        Bitmap.Config config =
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap toTransform = bitmapPool.get(width, height, config);
        if (toTransform == null) {
            toTransform = Bitmap.createBitmap(width, height, config);
        }

        // max picks the larger ratio so both sides are covered: a 200x100 source into 100x100
        // gives max(0.5, 1.0) = 1.0, which keeps the left 100x100 of the image.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Canvas canvas = new Canvas(toTransform);
        Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, matrix, paint);

        // BitmapResource.obtain ties the new bitmap to the pool, so it returns there when Glide
        // releases the resource.
        return BitmapResource.obtain(toTransform, bitmapPool);
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ")";
    }
}
