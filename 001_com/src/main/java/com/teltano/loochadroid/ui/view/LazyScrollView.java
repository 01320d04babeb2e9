/*
 * ScrollView that turns scrolling into ScrollListener callbacks: scroll start, scroll stopped,
 * load more, reach bottom, reach top and idle. A scroll change or move starts a 100 ms poll of
 * scrollY that reports the stop once two readings match, and decides there whether to ask for more
 * data using maxScrollY and the last stop position. Separately, a check posted 200 ms after scroll
 * changes and finger ups reports the bottom or top only after the finger has moved more than the
 * slop. Moves more horizontal than vertical are left to children.
 */
package com.teltano.loochadroid.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {
    public LazyScrollView(Context context) {
        super(context);
        init();
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void init() {
        // The paging slop is used both as the significant-move limit and, doubled, as the bottom
        // margin.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        bottomThreshold = touchSlop * 2;
        // During XML inflation the child is not yet added, so this is null then and the
        // over-scroll mode stays unchanged; onFinishInflate and getInner fill it in later.
        contentView = getChildAt(0);
        if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Marks the scroll, starts the stop poll unless one is running, and queues another bottom/top
     * check; the listener hears of the change before ScrollView itself does.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrolled = true;
        startScrollSettle();
        scheduleLoadCheck();
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    View contentView;

    /**
     * Signed vertical finger travel since the last down or the last top/bottom report; only its
     * size is checked.
     */
    float accumulatedDy;
    private float lastTouchY;
    static final String logTag = LazyScrollView.class.getSimpleName();

    /**
     * Margin in px: content ending within this distance below the viewport counts as the bottom.
     */
    float bottomThreshold;
    ScrollListener scrollListener;
    float touchSlop;

    /**
     * 设置一个像素距离，距离底部这个距离时开始加载更多数据
     */
    int loadThreshold;

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    /**
     * Finds the child lazily for views built in code rather than inflated.
     */
    private void getInner() {
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            startScrollSettle();
        }
        getInner();
        if (contentView != null) {
            trackTouch(ev);
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Moves to y 480 and then 450 after a down at 500 give -50. An up only queues the check that
     * reads this travel.
     */
    public void trackTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                accumulatedDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                float dy = currentY - lastTouchY;
                lastTouchY = currentY;
                accumulatedDy += dy;
                break;
            case MotionEvent.ACTION_UP:
                scheduleLoadCheck();
                break;
            default:
                break;
        }
    }

    /**
     * Needs an attached view (getHandler is null otherwise) and a listener. Posting again does not
     * replace an earlier post, so several checks can run after one scroll.
     */
    private void scheduleLoadCheck() {
        try {
            if (contentView != null && scrollListener != null && getHandler() != null) {
                getHandler().postDelayed(loadCheckRunnable, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With 3000 px of content, a 1000 px view and a 32 px margin, this is true from scrollY 1968
     * on.
     */
    public boolean isAtBottom() {
        if (contentView != null) {
            int bottomRange = contentView.getMeasuredHeight();
            int currentSY = getScrollY();
            int screenAreaHeight = getHeight();
            return bottomRange - bottomThreshold <= currentSY + screenAreaHeight;
        }
        return false;
    }

    private Runnable loadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Top or bottom is reported only after a move beyond the slop since the last report,
            // and each report zeroes the travel so the same drag does not report twice.
            if (scrollListener != null && contentView != null) {
                boolean significantMove = Math.abs(accumulatedDy) > touchSlop;
                int bottomRange = contentView.getMeasuredHeight();
                int currentSY = getScrollY();
                int screenAreaHeight = getHeight();
                // loadThreshold is 80% of the content height seen on the first check and is
                // computed only once. maxScrollY becomes at least the distance between the current
                // height and it, e.g. 600 for 3000 px content.
                if (!thresholdReady) {
                    thresholdReady = true;
                    loadThreshold = (int) (bottomRange * 0.8);
                }
                maxScrollY = Math.max(Math.abs(bottomRange - loadThreshold), maxScrollY);
                // Bottom wins when the content fits inside the view, since scrollY 0 then meets
                // this test as well.
                if (bottomRange - bottomThreshold <= currentSY + screenAreaHeight && significantMove) {
                    scrollListener.onReachBottom();
                    accumulatedDy = 0;
                } else if (currentSY == 0 && significantMove) {
                    scrollListener.onReachTop();
                    accumulatedDy = 0;
                } else {
                    scrollListener.onIdle();
                }
            }
        }


    };

    /**
     * A move that has gone farther sideways than vertically, e.g. 40 px across and 10 px down, is
     * not intercepted, so a horizontally scrolling child keeps it; otherwise ScrollView decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = getPointerX(ev, pointerIndex);
                final float y = getPointerY(ev, pointerIndex);

                if (Math.abs(x - downX) > Math.abs(y - downY)) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * If the pointer index is invalid, such as -1 after the tracked pointer is gone, the lookup
     * throws and the event's first pointer is used.
     */
    private float getPointerX(MotionEvent ev, int index) {
        try {
            return MotionEventCompat.getX(ev, index);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getPointerY(MotionEvent ev, int index) {
        try {
            return MotionEventCompat.getY(ev, index);
        } catch (Exception e) {
            return ev.getY();
        }
    }


    private float downX;
    private float downY;
    private int activePointerId = -1;

    private static final int settleDelay = 100;

    boolean scrollSettling = false;
    int lastScrollY;

    /**
     * Only one poll runs at a time, and onScrollStart is sent once at the start of each scroll.
     */
    private void startScrollSettle() {
        if (!scrollSettling) {
            this.scrollSettling = true;
            lastScrollY = getScrollY();
            postDelayed(scrollSettleRunnable, settleDelay);
            if (scrollListener != null) {
                scrollListener.onScrollStart();
            }
        }
    }

    /**
     * A stop is found when scrollY is equal twice, 100 ms apart. onLoadMore then fires only if the
     * view stopped further down than the previous stop and past maxScrollY, and maxScrollY jumps
     * to the content height. A stop at 700 with maxScrollY 600 and 3000 px of content loads once;
     * later loads need the content to grow beyond 3000 px plus the view height, or
     * resetMaxScrollY.
     */
    Runnable scrollSettleRunnable = new Runnable() {
        @Override
        public void run() {
            int currentY = getScrollY();
            int delta = lastScrollY - currentY;
            if (delta == 0) {
                // Flags clear whether or not a listener is set, but lastLoadScrollY updates only
                // with one.
                scrollSettling = false;
                scrolled = false;
                if (scrollListener != null) {
                    if((contentView != null) && (currentY > lastLoadScrollY) && (currentY > maxScrollY)){
                        maxScrollY = contentView.getMeasuredHeight();
                        scrollListener.onLoadMore();
                    }
                    lastLoadScrollY = currentY;
                    scrollListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollSettleRunnable, settleDelay);
            }
        }
    };

    /**
     * Set when the view scrolls; it is only reset after a
     * scroll-stop condition has been detected.
     */
    boolean scrolled = false;

    boolean thresholdReady = false;
    int lastLoadScrollY = 0;

    /**
     * Lets the next stop further down than the previous one trigger onLoadMore again, until the
     * next check raises maxScrollY.
     */
    public void resetMaxScrollY(){
        maxScrollY = 0;
    }
    /**
     * 加载更多的滚动阈值
     */
    int maxScrollY = 0;
}
