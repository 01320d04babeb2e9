/*
 * Draws a battery-style gauge: a stroked rounded outline filling the view, with a filled rounded
 * bar inside whose width is progress out of maxProgress (100). The colors and corner radius come
 * from XML attributes, and setProgress triggers a redraw.
 */
package com.teltano.loochadroid.nicevideoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BatteryPercentView extends View {
    private int progress = 0;
    private int maxProgress = 100;
    RectF outerRect;
    RectF innerRect;

    private Paint paint;

    private float cornerRadius = 0;
    private int frameColor = Color.WHITE;
    private int innerColor = Color.WHITE;
    private float strokeWidth = 1;
    private float padding = 1;

    /**
     * Inset that keeps the stroke, which is centred on the rectangle's edge, inside the view. It
     * is 0.5 px for the 1 px stroke.
     */
    private float halfStrokeWidth = strokeWidth / 2;

    public BatteryPercentView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public BatteryPercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BatteryPercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (null != attributeSet) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.BatteryPercentView);
            if (null != a) {
                frameColor = a.getColor(R.styleable.BatteryPercentView_frameColor, Color.WHITE);
                innerColor = a.getColor(R.styleable.BatteryPercentView_innerColor, Color.WHITE);
                cornerRadius = a.getDimension(R.styleable.BatteryPercentView_drawRadius, 0);
                a.recycle();
            }
        }
        // Created even when there are no attributes, because draw always uses the paint and both
        // rectangles.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        outerRect = new RectF();
        innerRect = new RectF();
    }


    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Falls back to the laid-out size when no measured size is set.
        int width = this.getMeasuredWidth() == 0 ? this.getWidth() : this.getMeasuredWidth();
        int height = this.getMeasuredHeight() == 0 ? this.getHeight() : this.getMeasuredHeight();
        canvas.drawColor(Color.TRANSPARENT);
        outerRect.set(halfStrokeWidth, halfStrokeWidth, width - halfStrokeWidth, height - halfStrokeWidth);
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint);
        float scale = progress * 1.0f / maxProgress;
        // The bar starts strokeWidth + padding + halfStrokeWidth = 2.5 px in from each side. For
        // example, width 40 and progress 50 give innerWidthMax 35 and innerRight 17.5, so the bar
        // spans 2.5 to 20.
        float innerWidthMax = width - (strokeWidth + padding + halfStrokeWidth) * 2f;
        float innerRight = innerWidthMax * scale;
        innerRect.set(strokeWidth + padding + halfStrokeWidth, strokeWidth + padding + halfStrokeWidth, innerRight + strokeWidth + padding + halfStrokeWidth, height - strokeWidth - padding - halfStrokeWidth);
        paint.setColor(innerColor);
        // The fill also strokes with the frame's strokeWidth, so the bar grows half a pixel on
        // each edge. Its corners use half the frame radius.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(innerRect, cornerRadius / 2, cornerRadius / 2, paint);
    }
}
