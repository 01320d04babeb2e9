package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar pulse drawn over a map: rings that grow from a point and fade out, repeated while the
 * view is visible.
 */
public class RadarView extends View {

    private static final int PULSE_DURATION = 1500;
    private static final int RING_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX = -1;
    private float centerY = -1;
    private long startTime;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
    }

    /**
     * Moves the pulse centre to the given point of this view and starts it again.
     */
    public void showAt(float x, float y) {
        centerX = x;
        centerY = y;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerX < 0 || centerY < 0 || getVisibility() != VISIBLE) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 3.0f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // The rings are evenly spaced over one pulse; each grows to maxRadius while fading out.
        for (int i = 0; i < RING_COUNT; i++) {
            float phase = ((elapsed + i * PULSE_DURATION / RING_COUNT) % PULSE_DURATION) / (float) PULSE_DURATION;
            paint.setAlpha((int) (0x80 * (1 - phase)));
            canvas.drawCircle(centerX, centerY, maxRadius * phase, paint);
        }
        postInvalidateOnAnimation();
    }
}
