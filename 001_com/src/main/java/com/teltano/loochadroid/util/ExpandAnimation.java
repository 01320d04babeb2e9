package com.teltano.loochadroid.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden view to its full height, or closes a shown one, over the duration: each start
 * toggles the view.
 */
public class ExpandAnimation extends Animation {
    private final View view;
    private final boolean expand;
    private final int fullHeight;

    public ExpandAnimation(View view, int durationMs) {
        this.view = view;
        this.expand = view.getVisibility() != View.VISIBLE;
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.fullHeight = view.getMeasuredHeight();
        setDuration(durationMs);
        if (expand) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = expand ? interpolatedTime : 1f - interpolatedTime;
        if (interpolatedTime >= 1f) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expand) {
                view.setVisibility(View.GONE);
            }
        } else {
            view.getLayoutParams().height = (int) (fullHeight * shown);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
