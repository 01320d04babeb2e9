package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer over a DragController (the photo wall): a long press there lifts the image under the
 * finger, which then follows the finger over the layer. The slot under the finger is marked as
 * the drop target, so the controller moves the other images out of its way, and on release the
 * image goes into the slot left free for it.
 */
public class DragLayer extends FrameLayout implements DragImageCallback {

    private DragController dragSource;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect drawRect = new Rect();
    private final Rect hitRect = new Rect();
    private boolean dragging = false;
    private BitmapTagHolder dragItem;
    private int itemWidth;
    private int itemHeight;
    private float touchX;
    private float touchY;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setAlpha(0xC0);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragSource instanceof View) {
                    View source = (View) dragSource;
                    float[] point = toSource(source, e.getX(), e.getY());
                    touchX = e.getX();
                    touchY = e.getY();
                    dragSource.startDrag(point[0], point[1]);
                }
            }
        });
    }

    /**
     * The controller whose images are dragged; null detaches it.
     */
    public void setDragSource(DragController source) {
        if (source == null && dragging) {
            onDragRelease();
        }
        this.dragSource = source;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Called by the controller when a long press lifted an image off the slot child.
     */
    public void beginDrag(DragImageView child, BitmapTagHolder item) {
        if (item == null) {
            return;
        }
        dragItem = item;
        itemWidth = child.getWidth();
        itemHeight = child.getHeight();
        onDragStart();
    }

    /**
     * A back press during a drag puts the image down where it is; true when it did.
     */
    public boolean handleBackPressed() {
        if (dragging) {
            onDragRelease();
            return true;
        }
        return false;
    }

    @Override
    public void onDragStart() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    /**
     * Marks the slot under the point (layer coordinates) as the drop target and lets the
     * controller make room there.
     */
    @Override
    public void onDragMove(float x, float y) {
        touchX = x;
        touchY = y;
        if (dragSource instanceof ViewGroup) {
            ViewGroup source = (ViewGroup) dragSource;
            float[] point = toSource(source, x, y);
            for (int i = source.getChildCount() - 1; i >= 0; i--) {
                View child = source.getChildAt(i);
                child.getHitRect(hitRect);
                // Hit rects are in the source's content, so its scroll is added as DragSpace does.
                int px = (int) point[0] + source.getScrollX();
                int py = (int) point[1] + source.getScrollY();
                if (child instanceof DragImageTarget && hitRect.contains(px, py)) {
                    ((DragImageTarget) child).computeTargetRect(this, (int) point[0], (int) point[1], dragItem);
                    dragSource.refreshDrag();
                    break;
                }
            }
        }
        invalidate();
    }

    /**
     * Puts the dragged image into the slot that was left free for it.
     */
    @Override
    public void onDragRelease() {
        if (dragSource instanceof ViewGroup) {
            ViewGroup source = (ViewGroup) dragSource;
            for (int i = 0; i < source.getChildCount(); i++) {
                View child = source.getChildAt(i);
                if (child instanceof DragImageView && ((DragImageView) child).isTagEmpty()) {
                    ((DragImageView) child).setImageTag(dragItem);
                    ((DragImageView) child).reset();
                    break;
                }
            }
            source.invalidate();
        }
        dragging = false;
        dragItem = null;
        if (dragSource != null) {
            dragSource.endDrag();
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            gestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            onDragMove(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onDragRelease();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The lifted image is drawn centred under the finger, at the size of its slot.
        if (dragging && dragItem != null && dragItem.getBitmap() != null) {
            int left = (int) touchX - itemWidth / 2;
            int top = (int) touchY - itemHeight / 2;
            drawRect.set(left, top, left + itemWidth, top + itemHeight);
            canvas.drawBitmap(dragItem.getBitmap(), null, drawRect, paint);
        }
    }

    /**
     * A point of this layer in the coordinates of source, which lies inside this layer: each step
     * down adds the parent's scroll and takes off the child's position.
     */
    private float[] toSource(View source, float x, float y) {
        List<View> path = new ArrayList<View>();
        for (View view = source; view != null && view != this;
                view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            path.add(0, view);
        }
        float[] point = {x, y};
        View parent = this;
        for (View child : path) {
            point[0] += parent.getScrollX() - child.getLeft();
            point[1] += parent.getScrollY() - child.getTop();
            parent = child;
        }
        return point;
    }
}
