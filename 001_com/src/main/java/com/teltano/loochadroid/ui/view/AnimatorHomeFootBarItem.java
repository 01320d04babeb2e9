package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The icon of a main screen tab. Checking it selects it (its drawable shows the selected state)
 * and, when animation is on, makes it bounce once; with delayAnimation set the first bounce waits
 * three seconds (the start screen's own animation runs first).
 */
public class AnimatorHomeFootBarItem extends ImageView {

    private static final long DELAY_MS = 3000;
    private static final long BOUNCE_MS = 300;

    /** One-shot: the next bounce waits DELAY_MS. */
    public boolean delayAnimation;
    private boolean needAnimation = true;
    private boolean checked;

    public AnimatorHomeFootBarItem(Context context) {
        super(context);
    }

    public AnimatorHomeFootBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        setSelected(checked);
        if (checked && changed && needAnimation) {
            ScaleAnimation bounce = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            bounce.setDuration(BOUNCE_MS);
            if (delayAnimation) {
                delayAnimation = false;
                bounce.setStartOffset(DELAY_MS);
            }
            startAnimation(bounce);
        }
    }
}
