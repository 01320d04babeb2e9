package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a user's level as "Lv.N" behind a small level badge. A user who can level up gets an
 * arrow, and the level-up animation makes the view pulse until it is stopped.
 */
public class LevelView extends TextView {

    private static final int BADGE_COLOR = Color.rgb(0xF5, 0xA6, 0x23);

    private Animation levelUpAnimation;

    public LevelView(Context context) {
        super(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLevel(int level) {
        setLevel(level, false);
    }

    /**
     * canLevelUp adds an arrow after the level.
     */
    public void setLevel(int level, boolean canLevelUp) {
        setCompoundDrawablesWithIntrinsicBounds(createBadge(), null, null, null);
        setCompoundDrawablePadding(dp(2));
        setText(canLevelUp ? "Lv." + level + " \u2191" : "Lv." + level);
        setVisibility(VISIBLE);
    }

    public void setLevelWithoutIcon(int level) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText("Lv." + level);
        setVisibility(VISIBLE);
    }

    public void startLevelUpAnimation() {
        if (levelUpAnimation == null) {
            levelUpAnimation = new AlphaAnimation(1f, 0.3f);
            levelUpAnimation.setDuration(600);
            levelUpAnimation.setRepeatMode(Animation.REVERSE);
            levelUpAnimation.setRepeatCount(Animation.INFINITE);
        }
        startAnimation(levelUpAnimation);
    }

    public void stopLevelUpAnimation() {
        clearAnimation();
    }

    private GradientDrawable createBadge() {
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(BADGE_COLOR);
        int size = dp(10);
        badge.setSize(size, size);
        return badge;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
