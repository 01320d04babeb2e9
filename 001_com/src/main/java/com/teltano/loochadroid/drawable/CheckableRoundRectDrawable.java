/*
 * Draws a rectangle, rounded when cornerRadius is positive, whose look switches with the view
 * state. setState reads the pressed state, or the checked state when checkable is set, into one
 * flag, and draw uses that flag with filled to choose between an outline over the background color
 * and a solid shape in the fill color. Setters only store values, so they show on the next draw,
 * and the rectangle is recomputed only when the bounds change.
 */
package com.teltano.loochadroid.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.teltano.loochadroid.utils.ConvertUtil;

public class CheckableRoundRectDrawable extends Drawable {
    private RectF rect;
    private Paint paint;
    private float cornerRadius;
    private int backgroundColor;
    private int fillColor;
    private boolean filled = false;//是否是实心的

    private float strokeWidth = ConvertUtil.convertDpToPixel(1);

    private boolean checkable = false;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    private boolean pressed;

    public CheckableRoundRectDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Scans the state array once; when checkable is set, the pressed field holds the checked state
     * instead. It returns true only when that flag flips, after asking for a redraw, while a null
     * array returns false and leaves the flag as it was.
     */
    @Override
    public boolean setState(int[] stateSet) {
        boolean pressed = false;
        boolean checked = false;
        if (null != stateSet) {
            for (int i = 0, len = stateSet.length; i < len; i++) {
                if (android.R.attr.state_checked == stateSet[i]) {
                    checked = true;
                }
                if (android.R.attr.state_pressed == stateSet[i]) {
                    pressed = true;
                }
            }
            if (checkable) {
                if (checked != this.pressed) {
                    invalidateSelf();
                    this.pressed = checked;
                    return true;
                }
            } else if (pressed != this.pressed) {
                invalidateSelf();
                this.pressed = pressed;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Insets by half the stroke because the stroke is centered on the path: a 2 px stroke on
        // bounds 0..100 gives a rect of 1..99, keeping the outline inside the bounds.
        float halfStrokeWidth = strokeWidth / 2;
        rect = new RectF(bounds.left + halfStrokeWidth, bounds.top + halfStrokeWidth, bounds.right - halfStrokeWidth, bounds.bottom - halfStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(fillColor);
        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth);
        }
        // The pressed flag swaps the two looks: with filled false, the normal state paints the
        // whole clip with backgroundColor and outlines in fillColor, while the pressed state draws
        // a solid fillColor shape.
        if (pressed) {
            if (filled) {
                canvas.drawColor(backgroundColor);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
        } else {
            if (filled) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                canvas.drawColor(backgroundColor);
                paint.setStyle(Paint.Style.STROKE);
            }
        }

        if (cornerRadius > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
