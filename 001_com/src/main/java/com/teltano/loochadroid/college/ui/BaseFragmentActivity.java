package com.teltano.loochadroid.college.ui;

import android.os.Bundle;

/**
 * A college screen of one page fragment (BaseActivity) that opens with its own pair of window
 * animations, and whose swipe back a screen may turn off.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] animations = getAnimations();
        if (animations != null && animations.length == 2) {
            overridePendingTransition(animations[0], animations[1]);
        }
    }

    /** The entering and leaving animations of the screen's opening; null for the system's. */
    protected int[] getAnimations() {
        return null;
    }

    /** Whether a swipe from the edge closes the screen. */
    protected boolean isSlideBackEnabled() {
        return true;
    }
}
