/*
 * Sizes an image view so its height follows its width at a fixed width-to-height ratio. The ratio
 * comes from the first attribute of the Scale styleable when the view is built from XML. Without
 * that ratio, or when the width is unconstrained, measuring falls through to the parent class
 * unchanged.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.StyleableResources;

public class ScaleLoadableImageView extends BigLoadableImageView {
    /**
     * The value -1 means no ratio is set. Only the two-argument constructor reads one from
     * attributes.
     */
    private float aspectRatio = -1;

    public ScaleLoadableImageView(Context context) {
        super(context);
    }

    public ScaleLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableResources.Styleable.Scale);
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }

    public ScaleLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (aspectRatio != -1 && widthMode != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width divided by the ratio: a 300-pixel width with ratio 1.5 gives 200.
            // The cast drops any fraction.
            int height = (int) (width / aspectRatio);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
            setMeasuredDimension(width, height);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
