package com.teltano.loochadroid.gesture;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Pinch zoom, drag, fling and double-tap zoom for an ImageView. The image is first fitted to the
 * view by the scale type (CENTER_INSIDE, FIT_CENTER, CENTER_CROP ...), and the user's zoom and
 * pan go on top of that, kept between 1x and 3x and never off the view's edges. The view takes
 * its touches through this helper, so clicks and long clicks are set here too.
 */
public class ImageTouchHelper implements GestureListener, View.OnTouchListener {
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final TouchHandler touchHandler;
    private final GestureDetector tapDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private FlingRunnable fling;

    public ImageTouchHelper(ImageView view) {
        this.imageView = view;
        touchHandler = new TouchHandler(view.getContext(), this);
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(imageView);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Steps 1x -> 2x -> 3x -> 1x around the tapped point.
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndApply();
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Refits the image after its drawable or the view's size changed, dropping the zoom. */
    public void update() {
        cancelFling();
        suppMatrix.reset();
        updateBaseMatrix();
        checkAndApply();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float width(Drawable d) {
        Rect b = d.getBounds();
        return b.width() > 0 ? b.width() : d.getIntrinsicWidth();
    }

    private static float height(Drawable d) {
        Rect b = d.getBounds();
        return b.height() > 0 ? b.height() : d.getIntrinsicHeight();
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = viewWidth(), vh = viewHeight();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        float dw = width(d), dh = height(d);
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float scale;
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(vw / dw, vh / dh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                break;
            case FIT_XY:
                baseMatrix.setScale(vw / dw, vh / dh);
                return;
            default:
                scale = Math.min(vw / dw, vh / dh);
                break;
        }
        baseMatrix.setScale(scale, scale);
        float dx = (vw - dw * scale) / 2f, dy = (vh - dh * scale) / 2f;
        if (scaleType == ImageView.ScaleType.FIT_START) {
            dx = 0;
            dy = 0;
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            dx *= 2;
            dy *= 2;
        }
        baseMatrix.postTranslate(dx, dy);
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, width(d), height(d));
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /** Keeps the zoom in range and the image against the view's edges, then shows it. */
    private void checkAndApply() {
        float scale = getScale();
        if (scale < MIN_SCALE) {
            suppMatrix.postScale(MIN_SCALE / scale, MIN_SCALE / scale, viewWidth() / 2f, viewHeight() / 2f);
        } else if (scale > MAX_SCALE) {
            suppMatrix.postScale(MAX_SCALE / scale, MAX_SCALE / scale, viewWidth() / 2f, viewHeight() / 2f);
        }
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = viewWidth(), vh = viewHeight();
            float dx = 0, dy = 0;
            if (rect.width() <= vw) {
                dx = scaleType == ImageView.ScaleType.FIT_START ? -rect.left
                        : scaleType == ImageView.ScaleType.FIT_END ? vw - rect.right
                        : (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = scaleType == ImageView.ScaleType.FIT_START ? -rect.top
                        : scaleType == ImageView.ScaleType.FIT_END ? vh - rect.bottom
                        : (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
        }
        tapDetector.onTouchEvent(event);
        touchHandler.handleTouch(event);
        // Zoomed in, the parent (a pager) must not take the drag away.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || touchHandler.isScaling());
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchHandler.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null || getScale() <= MIN_SCALE) {
            return;
        }
        fling = new FlingRunnable(rect, velocityX, velocityY);
        imageView.post(fling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndApply();
        }
    }

    private void cancelFling() {
        if (fling != null) {
            fling.scroller.forceFinished(true);
            fling = null;
        }
    }

    private class FlingRunnable implements Runnable {
        final OverScroller scroller;
        int lastX, lastY;

        FlingRunnable(RectF rect, float velocityX, float velocityY) {
            scroller = new OverScroller(imageView.getContext());
            // Velocities come negated: positive means the content moves left/up.
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight()));
            lastX = startX;
            lastY = startY;
            scroller.fling(startX, startY, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        }

        @Override
        public void run() {
            if (fling != this || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            suppMatrix.postTranslate(lastX - x, lastY - y);
            checkAndApply();
            lastX = x;
            lastY = y;
            imageView.postOnAnimation(this);
        }
    }
}
