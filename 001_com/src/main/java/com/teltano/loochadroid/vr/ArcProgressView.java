/*
 * Draws an animated circular progress ring. start() posts a Runnable on a Handler; each run grows
 * the sweep of a rounded, stroked arc and redraws it. Once the sweep passes sweepAngle, the run
 * clears the arc, notifies the ProgressListener and stops rescheduling. The timing fields are
 * shared between start() and the Runnable, and an int state (idle, running, finished) gates
 * start(). After a finished run, stop() must be called before start() will animate again.
 */
package com.teltano.loochadroid.vr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressView extends View {

    /**
     * Notified when the arc has been drawn completely.
     */
    public interface ProgressListener {
        void onProgressComplete();
    }

    private ProgressListener progressListener;

    /**
     * The arc's box is inset 5 px on each side, and onMeasure replaces this initial 100x100 box
     * with the measured size minus that inset.
     */
    private RectF arcBounds = new RectF(5, 5, 95, 95);
    private int startAngle = 0;
    private int sweepAngle = 360;

    private int color = 0xFF0EBBCF;
    private float strokeWidth = 8;
    private Paint paint;
    private Paint.Style style = Paint.Style.STROKE;

    private int msPerStep = 2;
    // total duration in ms
    private int totalDuration = 3000;
    private int stepIndex = 0;
    private int currentSweep = 0;
    private int steps;
    private int stepDelay;

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so every animation step
     * runs on that thread.
     */
    private Handler handler = new Handler();

    private long startTime;
    private long endTime;

    // 0 = idle, 1 = running, 2 = finished
    private int state;

    public ArcProgressView(Context context) {
        super(context);
        initPaint();
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressStatusListener(ProgressListener p) {
        progressListener = p;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        arcBounds.set(5, 5, width - 5, height - 5);
    }

    /**
     * Starts the animation if idle.
     *
     * @return true if the animation was started
     */
    public boolean start() {
        // With sweepAngle 360 and msPerStep 2, steps = 180 and stepDelay = 3000 / 180 = 16 ms
        // after integer division. Any queued run is removed before posting, so two loops never
        // overlap.
        if(state == 0) {
            stepIndex = 0;
            currentSweep = 0;
            msPerStep = 2;
            steps = sweepAngle / msPerStep;
            stepDelay = totalDuration / steps;
            handler.removeCallbacks(animationTask);
            handler.post(animationTask);
            state = 1;
            return true;
        }
        return false;
    }
    public void stop() {
        // Works from the running or finished state: it cancels pending steps, blanks the arc and
        // returns to idle, which re-enables start().
        if(state != 0) {
            handler.removeCallbacks(animationTask);
            currentSweep = 0;
            invalidate();
            state = 0;
        }
    }

    Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            if(stepIndex == 0) {
                startTime = System.currentTimeMillis();
            } else if(stepIndex == 9) {
                // recalibrate the step size from the time the first steps really took
                endTime = System.currentTimeMillis();
                // After nine steps, msPerStep is replaced by the elapsed time since step 0 divided
                // by 54, truncated to int, and that new value scales every later sweep.
                msPerStep = (int)(1.0f * (endTime - startTime) / 54);
            }
            // This test sees the sweep set on the previous run. With msPerStep 2, step 181 sets
            // 362, and the next run resets the sweep to 0, fires onProgressComplete and marks the
            // view finished without reposting.
            if(currentSweep > sweepAngle) {
                currentSweep = 0;
                invalidate();
                handler.removeCallbacks(animationTask);
                if(null != progressListener) {
                    progressListener.onProgressComplete();
                }
                state = 2;
            } else {
                // The sweep is recomputed from the step index rather than accumulated, so a
                // recalibrated msPerStep takes effect at once.
                currentSweep = stepIndex * msPerStep;
                invalidate();
                stepIndex++;
                handler.postDelayed(animationTask, stepDelay);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, startAngle, currentSweep, false, paint);
    }

}
