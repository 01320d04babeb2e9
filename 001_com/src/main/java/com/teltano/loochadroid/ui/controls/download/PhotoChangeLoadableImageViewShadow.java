/*
 * Makes a RelativeLayout whose height is the width scaled by 420:563, the same default ratio
 * PhotoChangeLoadableImageView uses, minus the theme's title bar height.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.R;

public class PhotoChangeLoadableImageViewShadow extends RelativeLayout {
    private int aspectWidth = 563, aspectHeight = 420, titleBarHeight = 0;

    public PhotoChangeLoadableImageViewShadow(Context context) {
        super(context);
    }

    public PhotoChangeLoadableImageViewShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoChangeLoadableImageViewShadow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title bar height is read once and cached; a resource value of 0 is simply re-read on
        // each measure.
        if(titleBarHeight == 0) titleBarHeight = Math.round(getResources().getDimension(R.dimen.theme_dimen_title_bar_height));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 1080 gives 1080 * 420 / 563 = 805, minus the title bar height.
        setMeasuredDimension(width, width * aspectHeight / aspectWidth - titleBarHeight);
    }
}
