package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A poster of the college main screen's pager, loaded from its URL.
 */
public class PageLogoImageView extends LoadableImageView {

    public PageLogoImageView(Context context) {
        super(context);
    }

    public PageLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
