package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;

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
    protected void setDefaultData(Context context) {
        setDefaultImage(R.drawable.ic_face_round_avatar);
        setBrokenImage(R.drawable.ic_face_round_avatar);
    }

    /**
     * Loaded images are cut to a circle as wide as the image, so a square avatar becomes a full
     * circle.
     */
    @Override
    protected boolean isRound() {
        return true;
    }
}
