package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-width pages side by side, paged by a swipe or by scrollToNext/scrollToPrevious. A
 * background image behind the pages moves at a fraction of the page speed. The listener hears
 * when a page change starts (onPageScrolling) and when the new page has settled (onPageChanged).
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageChangedListener {
        void onPageScrolling(int fromPage, int toPage);

        void onPageChanged(int page);
    }

    private static final int SNAP_VELOCITY = 600;
    private static final int SCROLL_DURATION = 500;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private ScrollAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    private Drawable backgroundImage;
    private int currentPage = 0;
    private int targetPage = -1;
    private float lastX;
    private float downX;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Replaces the pages with those of adapter and shows the first one.
     */
    public void setSaAdapter(ScrollAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.instantiateItem(i));
        }
        currentPage = 0;
        scrollTo(0, 0);
    }

    public void setBackgroundImage(int resId) {
        backgroundImage = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void scrollToNext() {
        snapToPage(currentPage + 1);
    }

    public void scrollToPrevious() {
        snapToPage(currentPage - 1);
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (page != currentPage && pageChangedListener != null) {
            pageChangedListener.onPageScrolling(currentPage, page);
        }
        targetPage = page;
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (targetPage != -1) {
            // The scroll has settled on its page.
            int page = targetPage;
            targetPage = -1;
            if (page != currentPage) {
                currentPage = page;
                if (pageChangedListener != null) {
                    pageChangedListener.onPageChanged(page);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && targetPage == -1) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backgroundImage != null && getWidth() > 0) {
            // The image is one and a half pages wide and moves half as fast as the pages.
            int pages = Math.max(1, getChildCount() - 1);
            int extra = getWidth() / 2;
            int offset = getScrollX() - getScrollX() * extra / (pages * getWidth());
            backgroundImage.setBounds(offset, 0, offset + getWidth() + extra, getHeight());
            backgroundImage.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downX = lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            int dx = (int) (lastX - ev.getX());
            lastX = ev.getX();
            int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
            scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            // A fast fling turns one page; a slow drag settles on the page mostly shown.
            if (velocity > SNAP_VELOCITY) {
                snapToPage(currentPage - 1);
            } else if (velocity < -SNAP_VELOCITY) {
                snapToPage(currentPage + 1);
            } else if (getWidth() > 0) {
                snapToPage((getScrollX() + getWidth() / 2) / getWidth());
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}
