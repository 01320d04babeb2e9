/*
 * Draws a bitmap scaled to fill the view, with an optional semi-transparent circle when pressed
 * and an optional gray circular outline. The constructor reads the border, pressed and placeholder
 * options from styled attributes and loads the placeholder through Glide. loadImage fetches the
 * remote image through Glide into a SimpleTarget. Both targets store their bitmap in a field and
 * invalidate, and onDraw paints the loaded bitmap when there is one and otherwise the placeholder.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FileUtils;

public class CircleImageView extends ImageView {
    private Bitmap placeholderBitmap;
    private Bitmap loadedBitmap;
    private SimpleTarget<Bitmap> imageTarget;

    private Rect contentRect;
    private RectF borderRect;
    protected String imageUrl;

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * ARGB black with alpha 0x66, about 40% opaque.
     */
    private int pressedColor = 0x66000000;
    private boolean showPressed;
    private boolean showBorder;
    /**
     * Gap in pixels between the view edge and the drawn bitmap.
     */
    private int inset = 1;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, com.teltano.loochadroid.R.styleable.LoadableImage);
            // Attributes are read by index from the LoadableImage styleable; -1 means no
            // placeholder was given.
            int placeholderResId = a.getResourceId(0, -1);
            showBorder = a.getBoolean(3, false);
            showPressed = a.getBoolean(4, false);
            if (placeholderResId != -1) {
                // The callback stores the bitmap and invalidates, so the placeholder
                // appears on the next draw.
                Glide.with(getContext()).load(placeholderResId).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        placeholderBitmap = resource;
                        invalidate();
                    }
                });
            }
            a.recycle();
        }
    }

    public void loadImage(String uri) {
        // Binding the same URI again does nothing, so a repeated bind does not restart a load in
        // progress.
        if (!TextUtils.equals(uri, imageUrl)) {
            Glide.clear(this);
            if (imageTarget != null) {
                Glide.clear(imageTarget);
            }
            imageUrl = uri;
            // Resetting the bitmap makes the placeholder show until the new image arrives.
            loadedBitmap = null;
            imageTarget = Glide.with(getContext())
                    .load(FileUtils.getDownloadUrl(uri))
                    .asBitmap()
                    .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(getContext(), -1, 0))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A null or unchanged bitmap skips the redraw.
                            if (resource != null && loadedBitmap != resource) {
                                loadedBitmap = resource;
                                invalidate();
                            }

                        }
                    });
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and draw filter are created once, on the first draw.
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(
                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        }

        //draw content
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The loaded image takes priority over the placeholder; when neither exists, nothing is
        // drawn here.
        Bitmap imageToDraw = loadedBitmap != null ? loadedBitmap : placeholderBitmap != null ? placeholderBitmap : null;
        if (imageToDraw != null) {
            if (contentRect == null) {
                // Built from the size at the first draw that has a bitmap, then reused.
                contentRect = new Rect(inset, inset, viewWidth - inset, viewHeight - inset);
            }

            fillPaint.setColor(Color.BLACK);
            // A null source rect draws the whole bitmap, scaled into contentRect.
            canvas.drawBitmap(imageToDraw, null, contentRect, fillPaint);
        }

        //draw pressed
        if (isPressed() && showPressed) {
            // The circle fits the shorter side; a 100x80 view gives a center of (50,40) and a
            // radius of 40.
            float cx = viewWidth / 2f;
            float cy = viewHeight / 2f;
            fillPaint.setColor(pressedColor);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), fillPaint);
        }

        if (showBorder) {
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setColor(Color.parseColor("#D0D0D0"));
                strokePaint.setAntiAlias(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(CommonTextUtils.dpToPx(getContext(), 1));
            }

            if (borderRect == null) {
                // The stroke is centered on its path, so insetting by half a dp keeps the 1dp
                // outline inside the view.
                float inset = CommonTextUtils.dpToPxFloat(getContext(), 0.5f);
                borderRect = new RectF(inset, inset,
                        viewWidth - inset, viewHeight - inset);
            }

            // A full 360° sweep over borderRect draws an oval, which is a circle only when the
            // view is square.
            canvas.drawArc(borderRect, 0, 360, false, strokePaint);
        }
    }
}
