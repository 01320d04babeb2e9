/*
 * A TextView that draws a circular progress ring behind its centred text and appends the current
 * percentage to any text it is given. Callers set a maximum and then raw values; setProgress turns
 * each value into a whole percentage, and onDraw and setText both read that one field. onMeasure
 * sizes the ring and the text from the smaller measured dimension.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.StringUtils;

public class CircleProgressBar extends TextView {
    private int diameter;
    private int maxProgress;
    /**
     * Holds a percentage, not the raw value passed to setProgress.
     */
    private int progress;
    private int strokeWidth;
    private RectF arcBounds;
    private Paint paint;
    private int progressColor;

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public CircleProgressBar(Context context) {
        super(context);
        this.initView();
    }

    protected void initView() {
        this.setGravity(17);
        this.maxProgress = 100;
        this.progress = 0;
        this.strokeWidth = this.getResources().getDimensionPixelSize(R.dimen.circle_progress_stroke);
        this.arcBounds = new RectF();
        this.paint = new Paint();
        progressColor = Color.parseColor("#7fc6da");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minWidth = MeasureSpec.getSize(widthMeasureSpec);
        int minHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.diameter = Math.min(minWidth, minHeight);
        // Text height is two ninths of the ring diameter, so a 180 px ring gets 40 px text.
        this.setTextSize(0, this.diameter * 2 / 9);
        this.setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.parseColor("#e6e6e6"));
        canvas.drawColor(0);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        // The ring is inset by half the stroke width so the stroke stays inside the diameter
        // square.
        this.arcBounds.left = this.strokeWidth / 2;
        this.arcBounds.top = this.strokeWidth / 2;
        this.arcBounds.right = (float) (this.diameter - this.strokeWidth / 2);
        this.arcBounds.bottom = (float) (this.diameter - this.strokeWidth / 2);
        // The grey full circle is drawn first and the coloured arc on top of it, both starting at
        // -90 degrees.
        canvas.drawArc(this.arcBounds, -90.0F, 360.0F, false, this.paint);
        this.paint.setColor(progressColor);
        canvas.drawArc(this.arcBounds, -90.0F, (float) 360 * ((float) this.progress / 100.0F), false, this.paint);
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // Integer math, and maxProgress must be non-zero. With a maximum of 200, a value of 50
        // gives 25, which draws a 90 degree sweep; with a maximum of 3, a value of 1 gives 33.
        this.progress = 100 * progress / maxProgress;
        this.invalidate();
    }

    public void setColor(int color) {
        this.progressColor = color;
        this.setTextColor(color);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The percentage is read only when text is set, so the label changes only when setText
        // runs again. Null or empty text yields just the number and "%"; otherwise the text and a
        // newline come before it.
        super.setText(String.valueOf(text == null || StringUtils.isEmpty(text.toString()) ? "" : text + "\n") + String.valueOf(progress) + "%", type);
    }
}
