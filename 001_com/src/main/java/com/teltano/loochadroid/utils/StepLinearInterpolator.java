package com.teltano.loochadroid.utils;

import android.view.animation.Interpolator;

/**
 * Moves in equal steps instead of smoothly: with 4 steps, 0.3 gives 0.25 and 1 gives 1.
 */
public class StepLinearInterpolator implements Interpolator {
    private final int steps;

    public StepLinearInterpolator(int steps) {
        this.steps = steps;
    }

    @Override
    public float getInterpolation(float input) {
        return input >= 1f ? 1f : (float) Math.floor(input * steps) / steps;
    }
}
