package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * The praise count of a detail screen, with its icon; a praise makes it pulse once.
 */
public class PraiseTextView extends TextView {

    public PraiseTextView(Context context) {
        super(context);
    }

    public PraiseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The icons around the count, as drawable resource ids (0 for none). */
    public void setDrawables(int left, int top, int right, int bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void playPraiseAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        startAnimation(animation);
    }
}
