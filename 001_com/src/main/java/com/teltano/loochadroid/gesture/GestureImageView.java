package com.teltano.loochadroid.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view that zooms and pans its image with the fingers (ImageTouchHelper). It draws its
 * drawable itself in drawImage, so a subclass can draw something else (a placeholder) in its
 * place, and can set a drawable with its own bounds through setImageDrawableInner.
 */
public class GestureImageView extends ImageView {
    /** The drawable shown, or null. */
    protected Drawable imageDrawable;
    /** The resource the image came from, or -1. */
    protected int resId = -1;
    private final Matrix imageMatrix = new Matrix();
    private ImageTouchHelper touchHelper;

    public GestureImageView(Context context) {
        super(context);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchHelper = new ImageTouchHelper(this);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The ImageView constructor calls this before init.
        if (touchHelper != null) {
            touchHelper.setScaleType(scaleType);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        touchHelper.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        touchHelper.setOnLongClickListener(l);
    }

    @Override
    public Drawable getDrawable() {
        return imageDrawable;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        invalidate();
    }

    @Override
    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    /** Shows the drawable at its own size, fitted by the scale type; the zoom starts over. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setImageDrawableInner(drawable);
    }

    /** Shows the drawable with the bounds it already has (an animated GIF sized by the caller). */
    protected void setImageDrawableInner(Drawable drawable) {
        if (imageDrawable != null && imageDrawable != drawable) {
            imageDrawable.setCallback(null);
        }
        imageDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setVisible(getVisibility() == VISIBLE, true);
        }
        if (touchHelper != null) {
            touchHelper.update();
        }
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        this.resId = resId;
        setImageDrawable(resId > 0 ? getContext().getResources().getDrawable(resId) : null);
    }

    /** Lets go of the drawable; the bitmap itself belongs to the image loader's pool. */
    public void recycle() {
        setImageDrawableInner(null);
        resId = -1;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == imageDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        touchHelper.update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImage(canvas);
    }

    /** Draws the image with the current zoom; false when there is none. */
    protected boolean drawImage(Canvas canvas) {
        if (imageDrawable == null) {
            return false;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(imageMatrix);
        imageDrawable.draw(canvas);
        canvas.restoreToCount(save);
        return true;
    }
}
