/*
 * Animates a stroked arc growing from startAngle around the circle, then reports completion.
 * startAnimation sets the step size and delay and posts stepRunnable; each run advances
 * currentAngle and reposts itself, and onDraw draws the arc up to currentAngle. The int state
 * gates the cycle: 0 idle, 1 running, 2 finished, and only 0 allows a start, so stopAnimation must
 * run before a finished view can animate again.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressView extends View {

    private int state;
    private Paint paint;

    private ProgressListener listener;

    private long startTime;
    private long endTime;

    private RectF arcBounds;

    private int startAngle;

    private int sweepAngle;

    private int color;

    private float strokeWidth;

    private Paint.Style strokeStyle;

    private int stepDegrees;

    private int stepCount;

    private int stepDelay;

    private int durationMs;

    private int stepIndex;
    private int currentAngle;
    private Handler handler;

    public ArcProgressView(Context context) {
        super(context);
        // Placeholder bounds used until onMeasure replaces them with the view's real size.
        arcBounds = new RectF(5, 5, 95, 95);
        startAngle = 0;
        sweepAngle = 360;
        color = 0xFF0EBBCF;
        strokeWidth = 8;
        strokeStyle = Paint.Style.STROKE;
        stepDegrees = 2;
        durationMs = 3000;
        stepIndex = 0;
        currentAngle = 0;
        handler = new Handler();
        initPaint();
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcBounds = new RectF(5, 5, 95, 95);
        startAngle = 0;
        sweepAngle = 360;
        color = 0xFF0EBBCF;
        strokeWidth = 8;
        strokeStyle = Paint.Style.STROKE;
        stepDegrees = 2;
        durationMs = 3000;
        stepIndex = 0;
        currentAngle = 0;
        handler = new Handler();
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(strokeStyle);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressStatusListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // A 5 px inset keeps the 8 px round-capped stroke, half of which lies outside the path,
        // inside the view.
        arcBounds = new RectF(5, 5, measuredWidth-5, measuredHeight-5);
    }

    public boolean startAnimation() {
        if (state == 0) {
            stepIndex = 0;
            currentAngle = 0;
            stepDegrees = 2;
            // With the defaults, 360 / 2 gives 180 steps and 3000 / 180 gives a 16 ms delay after
            // integer division.
            stepCount = (sweepAngle / stepDegrees);
            stepDelay = durationMs / stepCount;
            // Removing pending callbacks first keeps a single chain of stepRunnable running.
            handler.removeCallbacks(stepRunnable);
            handler.post(stepRunnable);
            state = 1;
            return true;
        }
        return false;
    }

    public void stopAnimation() {
        if (state != 0) {
            handler.removeCallbacks(stepRunnable);
            currentAngle = 0;
            invalidate();
            state = 0;
        }
    }

    Runnable stepRunnable = new Runnable() {

        @Override
        public void run() {
            if(stepIndex==0){
                startTime = System.currentTimeMillis();
            }else if(stepIndex==9){
                // On the tenth run stepDegrees is recomputed from the time the first nine delays
                // actually took, divided by 54 and truncated; 150 ms gives 2 degrees.
                endTime = System.currentTimeMillis();
                stepDegrees = (int)((endTime-startTime)*1.0f/54);
            }

            // The angle is tested before it is updated, so the last frame drawn is the first past
            // sweepAngle: with 2 degree steps step 181 draws 362, and the next run clears the arc
            // and fires onFinished.
            if (currentAngle > sweepAngle) {
                currentAngle = 0;
                invalidate();
                handler.removeCallbacks(stepRunnable);
                if (listener != null) {
                    listener.onFinished();
                }
                state = 2;
            } else {
                currentAngle = stepIndex * stepDegrees;
                invalidate();
                stepIndex++;
                handler.postDelayed(stepRunnable, stepDelay);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, startAngle, currentAngle, false, paint);
    }

    public interface ProgressListener {
        public void onFinished();
    }

}
