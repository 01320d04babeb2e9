package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of photos under a comment being written. It scrolls sideways, but leaves a gesture to the
 * photo under the finger once that photo claims it (a vertical drag on a photo).
 */
public class CommentViewPhotoHorizontalScrollView extends HorizontalScrollView {

    /** A cell of the row that may claim a gesture for itself. */
    public interface HorizontalScrollItem {
        boolean interceptScroll(MotionEvent ev);
    }

    private final List<HorizontalScrollItem> items = new ArrayList<HorizontalScrollItem>();
    private final Rect itemRect = new Rect();
    private HorizontalScrollItem activeItem;

    public CommentViewPhotoHorizontalScrollView(Context context) {
        super(context);
    }

    public CommentViewPhotoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearItems() {
        items.clear();
        activeItem = null;
    }

    public void addItem(HorizontalScrollItem item) {
        items.add(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activeItem = null;
            for (HorizontalScrollItem item : items) {
                if (item instanceof View && ((View) item).getGlobalVisibleRect(itemRect)
                        && itemRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    activeItem = item;
                    break;
                }
            }
        }
        if (activeItem != null && activeItem.interceptScroll(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
