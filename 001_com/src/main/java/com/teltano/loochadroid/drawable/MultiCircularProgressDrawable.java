/*
 * Draws an animated busy indicator of small round dots circling one ring, with optional centered
 * text. Each dot has its own ValueAnimator, and all of them start together; a StaggerInterpolator
 * delays each by its index, so the dots chase each other. Every frame writes one angle into the
 * shared angles array and calls invalidateSelf, and draw renders the dots only while running is
 * true. Instances come from Builder, which reads the stroke width from resources and fixes the
 * count at four.
 */
package com.teltano.loochadroid.drawable;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.animation.Interpolator;

import com.teltano.loochadroid.R;

public class MultiCircularProgressDrawable extends Drawable implements Animatable {

    /**
     * 单段进度条的动画插值器：按序号错开启动，先加速转过大半圈，再减速收尾。
     */
    static class StaggerInterpolator implements Interpolator {

        private float unit = 1;
        private float startFraction;
        private float riseSpan;
        private float riseWeight = 1;
        private float holdSpan;
        private float fallWeight = 1;
        private float spanGap;
        private float twoUnits;

        /**
         * With count 3 (four dots), unit is 1/13: dot 1 waits until 1/13 of the cycle, rises over
         * 7/13, finishes over 1/13, then returns 0 for the rest of the cycle.
         */
        public StaggerInterpolator(int startPosition, int count) {
            unit = 1f/(count+7+1+2);
            riseWeight = 0.875f;
            fallWeight = 0.125f;
            startFraction = startPosition*unit;
            riseSpan = 7*unit;
            holdSpan = 1*unit;
            spanGap = (count-startPosition)*unit;
            twoUnits = 2*unit;
        }

        /**
         * The duration is 100 ms per unit, so four dots give a cycle of about 1300 ms.
         */
        public long getDuration() {
            return (long) (100*(1/unit));
        }

        @Override
        public float getInterpolation(float input) {
            if (input<startFraction) {
                return 0;
            } else if (input<startFraction+riseSpan) {
                float f = (input-startFraction)/riseSpan;
                float triple = f*f*f;
                return triple*riseWeight;
            } else if (input<startFraction+riseSpan+holdSpan) {
                float f = (input-startFraction-riseSpan)/holdSpan;
                float square =  1-(1-f)*(1-f);
                return riseWeight+square*fallWeight;
            }
            return 0;
        }
    }

    private final RectF bounds = new RectF();
    /**
     * 进度条段数
     */
    private int count;

    private float strokeWidth;
    private Paint arcPaint;
    private TextPaint textPaint;

    private float textBaseline;

    private String centerText;
    private float angles[];

    private ValueAnimator[] animators;

    private MultiCircularProgressDrawable(int count, float strokeWidth) {
        this.count = count;
        angles = new float[this.count];

        this.strokeWidth = strokeWidth;

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Cap.ROUND);
        arcPaint.setColor(0xffffffff);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(12);

        textBaseline = textPaint.getFontMetrics().descent-(textPaint.getFontMetrics().bottom-textPaint.getFontMetrics().top)/2;

        initAnimators();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets by half the stroke plus half a pixel so the round-capped dots stay inside the
        // drawable's bounds.
        this.bounds.left = bounds.left + strokeWidth/2f + 0.5f;
        this.bounds.right = bounds.right - strokeWidth/2f - 0.5f;
        this.bounds.top = bounds.top + strokeWidth/2f + 0.5f;
        this.bounds.bottom = bounds.bottom - strokeWidth/2f - 0.5f;
    }

    private void initAnimators() {
        animators = new ValueAnimator[count];
        for (int i = 0; i < count; i++) {
            animators[i] = createAnimator(i);
        }
    }

    @SuppressLint("NewApi")
    private ValueAnimator createAnimator(final int index) {
        // Passing count-1 makes the interpolator's count the last index, so the delays spread from
        // index 0 up to that index.
        StaggerInterpolator interpolator = new StaggerInterpolator(index, count-1);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
        animator.setInterpolator(interpolator);
        animator.setDuration(interpolator.getDuration());
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction returns the interpolated fraction, so this runs from 0 to
                // 360 degrees along the stagger curve; the 0..360 range given to ofFloat is not
                // read here.
                float fraction = animation.getAnimatedFraction()*360;
                setAngle(index, fraction);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    public void setAngle(int index, float currentLength) {
        // Shifts each dot back 16 degrees per index and 90 more so zero sits at the top instead of
        // the right: at fraction 0, dot 0 sits at -106 and dot 3 at -154.
        angles[index] = currentLength-16*(index+1)-90;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The running flag keeps a second start call from restarting animators that are already
        // going.
        if (!isRunning()) {
            running = true;
            for (ValueAnimator animator : animators) {
                animator.start();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            for (ValueAnimator animator : animators) {
                animator.cancel();
            }
        }
    }

    private boolean running;

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRunning()) {
            for (int i = 0; i < count; i++) {
                float angle = angles[i];
                // A 0.1 degree sweep with a round cap draws a single dot as wide as the stroke.
                canvas.drawArc(bounds, angle, 0.1f, false, arcPaint);
            }

            if (centerText!=null) {
                float x = bounds.centerX()-textPaint.measureText(centerText)/2f;
                // Subtracting textBaseline moves the baseline so the text is centered vertically
                // on the ring's center.
                float y = bounds.centerY()-textBaseline;
                canvas.drawText(centerText, x, y, textPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter apply only to the arc paint; the center text keeps its own paint
        // settings.
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        arcPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private float strokeWidth;
        private int segmentCount;

        public Builder(Context context) {
            readResources(context);
        }

        private void readResources(Context context) {
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_width);
            segmentCount = 4;
        }

        public MultiCircularProgressDrawable build() {
            return new MultiCircularProgressDrawable(segmentCount, strokeWidth);
        }

    }

}
