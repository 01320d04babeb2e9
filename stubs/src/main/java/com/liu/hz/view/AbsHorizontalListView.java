// Stand-in for the horizontal list library com.liu.hz.view (unpublished, not served by any registry):
// lays one view per adapter item in a row, scrolls it by dragging and tells the scroll listeners.
package com.liu.hz.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

public abstract class AbsHorizontalListView extends HorizontalAdapterView<ListAdapter> {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface OnScrollListener {
        void onScrollStateChanged(AbsHorizontalListView view, int scrollState);

        void updateAddShadow(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** The same scroll listener under the short names some callers use. */
    public interface g {
        void a(AbsHorizontalListView view, int scrollState);

        void a(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };
    private OnScrollListener scrollListener;
    private g shortScrollListener;
    private Drawable selector;
    private Drawable divider;
    private int dividerWidth;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public AbsHorizontalListView(Context context) {
        this(context, null);
    }

    public AbsHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHorizontalScrollBarEnabled(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        fillFromAdapter();
    }

    private void fillFromAdapter() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                View child = adapter.getView(i, null, this);
                android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                if (adapter.isEnabled(i) && !child.hasOnClickListeners()) {
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performItemClick(v, position, adapter.getItemId(position));
                        }
                    });
                }
                if (selector != null && child.getBackground() == null) {
                    Drawable.ConstantState state = selector.getConstantState();
                    child.setBackground(state != null ? state.newDrawable() : selector);
                }
                addViewInLayout(child, i, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    /** Drawn between two items; its intrinsic width is the gap unless setDividerWidth gave one. */
    public void setDivider(Drawable drawable) {
        divider = drawable;
        if (drawable != null && dividerWidth == 0 && drawable.getIntrinsicWidth() > 0) {
            dividerWidth = drawable.getIntrinsicWidth();
        }
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    /** False when no divider is drawn after the item at position. */
    protected boolean isDividerAfter(int position) {
        return true;
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider == null || dividerWidth == 0) {
            return;
        }
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (isDividerAfter(i)) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
                divider.draw(canvas);
            }
        }
    }

    public void setSelector(int resId) {
        setSelector(getContext().getResources().getDrawable(resId));
    }

    public void setSelector(Drawable drawable) {
        selector = drawable;
    }

    public void setScrollingCacheEnabled(boolean enabled) {
        setDrawingCacheEnabled(enabled);
    }

    public void setCacheColorHint(int color) {
        setDrawingCacheBackgroundColor(color);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnScrollListener(g listener) {
        shortScrollListener = listener;
    }

    /** The width a child gets from its layout params, or null to measure it as it asks. */
    protected Integer fixedItemWidth(int listWidth) {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        Integer fixed = fixedItemWidth(width - getPaddingLeft() - getPaddingRight());
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = fixed != null ? MeasureSpec.makeMeasureSpec(fixed, MeasureSpec.EXACTLY)
                    : lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(innerHeight, lp.height == LayoutParams.MATCH_PARENT
                    && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = tallest + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        clampScroll();
        notifyScroll();
    }

    private int contentWidth() {
        if (getChildCount() == 0) {
            return 0;
        }
        return getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
    }

    private void clampScroll() {
        int max = Math.max(0, contentWidth() - getWidth());
        int x = Math.max(0, Math.min(getScrollX(), max));
        if (x != getScrollX()) {
            scrollTo(x, 0);
        }
    }

    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return 0;
    }

    public int getLastVisiblePosition() {
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLeft() < getScrollX() + getWidth()) {
                last = i;
            }
        }
        return last;
    }

    @Override
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    /** Scrolls so that the item at position starts at the left edge, as far as the row allows. */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
        clampScroll();
        notifyScroll();
    }

    /** scrollToPosition under the short name some callers use. */
    public void b(int position) {
        scrollToPosition(position);
    }

    private void notifyScroll() {
        int first = getFirstVisiblePosition();
        int visible = getChildCount() == 0 ? 0 : getLastVisiblePosition() - first + 1;
        if (scrollListener != null) {
            scrollListener.updateAddShadow(this, first, visible, getCount());
        }
        if (shortScrollListener != null) {
            shortScrollListener.a(this, first, visible, getCount());
        }
    }

    private void notifyScrollState(int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, state);
        }
        if (shortScrollListener != null) {
            shortScrollListener.a(this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    notifyScrollState(SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    notifyScrollState(SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    scrollBy((int) (lastX - ev.getX()), 0);
                    clampScroll();
                    notifyScroll();
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    notifyScrollState(SCROLL_STATE_IDLE);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth();
    }
}
