package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;

/**
 * A user's avatar: the face placeholder until it loads, when it fails, and for a user with none.
 */
public class UserAvatarLoadableImageView extends LoadableImageView {

    public UserAvatarLoadableImageView(Context context) {
        super(context);
    }

    public UserAvatarLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAvatarLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setDefaultData(Context context) {
        setDefaultImage(R.drawable.ic_face_avatar);
        setBrokenImage(R.drawable.ic_face_avatar);
    }

    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.ic_face_avatar);
        } else {
            load(url);
        }
    }
}
