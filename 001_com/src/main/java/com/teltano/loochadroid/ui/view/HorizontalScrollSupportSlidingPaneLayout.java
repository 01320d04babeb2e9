package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SlidingPaneLayout that leaves a horizontal drag to the content beneath the finger when that
 * content (a ScrollSupport view) can still scroll back, and that can be locked.
 */
public class HorizontalScrollSupportSlidingPaneLayout extends SlidingPaneLayout {

    /** Gets the slide events of the pane. */
    public interface PanelSlideListener extends SlidingPaneLayout.PanelSlideListener {
    }

    /** Gets only the open and close events of the pane. */
    public interface PanelStateListener {
        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /** A view that scrolls horizontally by itself: while it can scroll back, a drag on it is its own. */
    public interface ScrollSupport {
    }

    private boolean locked;
    private final Rect hitRect = new Rect();

    public HorizontalScrollSupportSlidingPaneLayout(Context context) {
        super(context);
    }

    public HorizontalScrollSupportSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollSupportSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Keeps the pane where it is: touches no longer slide it until it is closed by code. */
    public void lockPane() {
        locked = true;
    }

    @Override
    public boolean closePane() {
        locked = false;
        return super.closePane();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        if (!isOpen() && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && findScrollable(this, (int) ev.getX(), (int) ev.getY()) != null) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /** The ScrollSupport view under (x, y) that can still scroll to the left, or null. */
    private View findScrollable(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            if (!hitRect.contains(x, y)) {
                continue;
            }
            if (child instanceof ScrollSupport && child.canScrollHorizontally(-1)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollable((ViewGroup) child, x - child.getLeft() + child.getScrollX(),
                        y - child.getTop() + child.getScrollY());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
