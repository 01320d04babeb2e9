package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.BitmapUtils;

/**
 * The default and broken images are both the round avatar.
 */
public class CircularAvatarLoadableImageView extends LoadableImageView {
    public CircularAvatarLoadableImageView(Context context) {
        super(context);
    }

    public CircularAvatarLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularAvatarLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultImage() {
        return R.drawable.ic_face_round_avatar;
    }

    @Override
    protected int getBrokenImage() {
        return R.drawable.ic_face_round_avatar;
    }

    @Override
    public void showBitmap(Bitmap bitmap, boolean fromCache, String tag) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The radius is half the bitmap width, so a square bitmap becomes a full circle. For
            // example, a 120px-wide bitmap gets radius 60.
            Bitmap roundBitmap = BitmapUtils.roundCorners(bitmap, bitmap.getWidth() / 2);
            super.showBitmap(roundBitmap, fromCache, tag);
        } else {
            // A null or recycled bitmap is passed through unrounded.
            super.showBitmap(bitmap, fromCache, tag);
        }
    }
}
