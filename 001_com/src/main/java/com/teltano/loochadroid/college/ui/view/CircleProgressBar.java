/*
 * Draws a circular progress ring: first a full circle in the background color, then an arc from 12
 * o'clock, going clockwise, whose sweep is progress divided by maxProgress of 360 degrees. Stroke
 * width, both colors, the maximum and the initial progress can be set through the
 * CircleProgressBar styleable attributes. Colors are kept as resource ids and resolved on each
 * draw.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;

/**
 *  圆型进度条
 */
public class CircleProgressBar extends View{

    private Paint paint;
    private RectF  arcRect;
    private int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp) * 2;
    private int backgroundColor = getResources().getColor(R.color.theme_color_background);
    private int progressColor = getResources().getColor(R.color.black);
    private int maxProgress = 100;
    private int progress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        if(typedArray !=null){
            // Attributes are read by their index in the styleable: stroke width, background color,
            // progress color, maximum and progress.
            strokeWidth = typedArray.getDimensionPixelOffset(0,strokeWidth);
            backgroundColor = typedArray.getResourceId(1, R.color.theme_color_background);
            progressColor = typedArray.getResourceId(2,R.color.black);
            maxProgress = typedArray.getInteger(3, 100);
            progress = typedArray.getInteger(4,0);
            typedArray.recycle();
        }
        paint = new Paint();
        arcRect = new RectF();
    }

    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress){
        this.progress = progress;
        // postInvalidate lets progress be set from a thread other than the UI thread;
        // setMaxProgress does not redraw and takes effect at the next draw.
        postInvalidate();
    }

    public int getProgress(){
        return  progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side as a square anchored at the top-left, so a 200x120 view draws a
        // 120px ring at its left.
        if(width!=height){
            int min = Math.min(width,height);
            width = min;
            height = min;

        }
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(backgroundColor));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The rect is inset by half the stroke so the stroke stays inside the square; with width
        // 100 and stroke 4 it spans 2 to 98.
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = width - strokeWidth/2;
        arcRect.bottom = height -strokeWidth/2;
        canvas.drawArc(arcRect,-90,360,false,paint);
        paint.setColor(getResources().getColor(progressColor));
        // A progress of 25 out of 100 sweeps 90 degrees.
        canvas.drawArc(arcRect,-90,360*((float)progress/maxProgress),false,paint);
    }
}
