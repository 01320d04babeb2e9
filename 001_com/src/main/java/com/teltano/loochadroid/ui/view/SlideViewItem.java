package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * List row that slides open sideways: the last child is the front view, the first child the
 * actions behind it. Dragging the front view left by more than half the actions' width leaves it
 * open; a shorter drag snaps it back.
 */
public class SlideViewItem extends FrameLayout {

    private PullToRefreshListView.OnTouchDownListener touchDownListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SlideViewItem(Context context) {
        this(context, null);
    }

    public SlideViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchDownListener(PullToRefreshListView.OnTouchDownListener listener) {
        this.touchDownListener = listener;
    }

    public View getFrontView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getSlideWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isOpened() {
        View front = getFrontView();
        return front != null && front.getTranslationX() != 0;
    }

    public void open() {
        View front = getFrontView();
        if (front != null) {
            front.animate().translationX(-getSlideWidth()).start();
        }
    }

    public void close() {
        View front = getFrontView();
        if (front != null) {
            front.animate().cancel();
            front.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (touchDownListener != null) {
                touchDownListener.onTouchDown(this);
            }
            downX = ev.getX();
            downY = ev.getY();
            View front = getFrontView();
            downTranslation = front != null ? front.getTranslationX() : 0;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A mostly horizontal move beyond the slop becomes a slide of this row.
            if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View front = getFrontView();
        if (front == null || getSlideWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                float x = downTranslation + ev.getX() - downX;
                front.setTranslationX(Math.max(-getSlideWidth(), Math.min(0, x)));
            } else {
                onInterceptTouchEvent(ev);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                if (-front.getTranslationX() > getSlideWidth() / 2) {
                    open();
                } else {
                    front.animate().translationX(0).start();
                }
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}
