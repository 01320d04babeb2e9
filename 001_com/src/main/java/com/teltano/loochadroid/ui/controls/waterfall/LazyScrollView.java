/*
 * A scroll container that turns raw scroll changes into higher-level events: reaching the bottom,
 * reaching the top, ongoing scrolling, and scrolling stopped. Each event goes to every listener
 * registered through setOnScrollListener. The view registers itself as its own listener, so each
 * detection calls its own LazyScrollListener methods, which loop over the listener set. Touch
 * handling adds up the finger's vertical travel, and a delayed check compares that total with a
 * dimension threshold to decide whether a top or bottom hit counts. A separate polling chain
 * reports the stop once scrollY no longer changes.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * 可以做瀑布流效果的scroll
 */
public class LazyScrollView extends ScrollView implements LazyScrollListener {
    private View contentView;
    private float downX;
    private float downY;
    /**
     * 移动监听的距离
     */
    private float scrollMovingDistance;
    /**
     * 听取者
     */
    private Set<LazyScrollListener> listeners;
    private View.OnTouchListener dispatchTouchListener;
    private LazyScrollListener listener;
    private View innerChild;
    private float lastTouchY;
    /**
     * 实际移动的距离
     */
    private float scrollDistance;
    private int lastScrollY;
    private int activePointerId = -1;
    private Rect tempRect = new Rect();
    /**
     * Runs 200 ms after a scroll change or finger lift. Top and bottom fire only when the finger
     * travelled more than scrollMovingDistance since the last ACTION_DOWN. The total is then
     * reset, so checks queued later in the same gesture fall through to onScrolling. Example:
     * content 2000 px, view 800 px, scrollY 1185 gives 1185 + 800 = 1985, which is at least 2000 -
     * 20, so this counts as the bottom.
     */
    private Runnable scrollCheckRunnable = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                boolean fastScroll = Math.abs(scrollDistance) > scrollMovingDistance;
                //如果滑动到底部
                if (contentView.getMeasuredHeight() - 20 <= getScrollY() + getHeight() && fastScroll) {
                    listener.onReachBottom();
                    scrollDistance = 0;
                } else if (getScrollY() == 0 && fastScroll) {//滑到顶部
                    listener.onScrollTop();
                    scrollDistance = 0;
                } else {
                    listener.onScrolling();
                }
            }
        }
    };
    /**
     * 滚动停止检测延迟
     */
    private int scrollCheckDelay = 100;
    /**
     * Polls every scrollCheckDelay ms. If scrollY has not changed since the previous poll, it
     * clears scrollCheckPending so the next scroll can start a new chain, and it reports the stop;
     * otherwise it records the new position and reposts itself.
     */
    private Runnable scrollSettleRunnable = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            int disY = lastScrollY - y;
            if (disY == 0) {
                scrollCheckPending = false;
                if (listener != null) {
                    listener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollSettleRunnable, scrollCheckDelay);
            }
        }
    };
    /**
     * Set while a settle-polling chain is running, so startScrollCheck never starts a second one.
     */
    private boolean scrollCheckPending = false;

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

    private void init() {
        listeners = new HashSet<LazyScrollListener>();
        // Routes detected events to this view, whose listener methods forward each one to every
        // registered listener.
        listener = this;
    }

    /**
     * Reads the travel threshold that a gesture must exceed for a top or bottom event to fire, and
     * turns off the over-scroll glow on API 9 and above.
     */
    private void configureScroll() {
        // 配置滚动距离
        this.scrollMovingDistance = getResources().getDimension(R.dimen.scroll_moving_distance);
        //禁止阴影
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Captures the first child as the content whose measured height drives the bottom test. Until
     * this runs with a child present, postScrollCheck posts nothing, so top and bottom events
     * never fire.
     */
    public void getView() {
        contentView = getChildAt(0);
        if (contentView != null) {
            configureScroll();
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Each change starts settle polling (ignored if already running) and also queues another
        // top/bottom check, so several checks can be queued during one fling.
        startScrollCheck();
        postScrollCheck();
        if (listener != null) {
            listener.notifyScrollChanged(x, y, oldx, oldy);
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public void onReachBottom() {
        // Listeners receive events in HashSet iteration order, not in the order they were
        // registered.
        for (LazyScrollListener listener : listeners) {
            listener.onReachBottom();
        }
    }

    @Override
    public void onScrollTop() {
        for (LazyScrollListener listener : listeners) {
            listener.onScrollTop();
        }
    }

    @Override
    public void onScrolling() {
        for (LazyScrollListener listener : listeners) {
            listener.onScrolling();
        }
    }

    @Override
    public void notifyScrollChanged(int x, int y, int oldx, int oldy) {
        for (LazyScrollListener listener : listeners) {
            listener.notifyScrollChanged(x, y, oldx, oldy);
        }
    }

    @Override
    public void onScrollStopped() {
        for (LazyScrollListener listener : listeners) {
            listener.onScrollStopped();
        }
    }

    /**
     * 加载监听事件设置类
     */
    public void setOnScrollListener(LazyScrollListener listener) {
        // Adds rather than replaces. Registering the same listener twice has no effect because the
        // set ignores duplicates.
        listeners.add(listener);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            innerChild = getChildAt(0);
        }
    }

    /**
     * Picks up the first child lazily in case it was added after inflation.
     */
    private void getInner() {
        if (innerChild == null && getChildCount() > 0) {
            innerChild = getChildAt(0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events start settle polling even before any scroll change occurs.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            startScrollCheck();
        }
        getInner();
        if (innerChild == null) {
            return super.onTouchEvent(event);
        } else {
            handleTouch(event);
            return super.onTouchEvent(event);
        }
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Resets the travel total at the start of each gesture.
                scrollDistance = 0l;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                int deltaY = (int) (lastTouchY - y);
                // Positive when the finger moves down and negative when it moves up; only the
                // magnitude is compared with the threshold.
                scrollDistance += y - lastTouchY;
                lastTouchY = y;

                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger queues one more check, so a gesture that ends at an edge is
                // still evaluated.
                postScrollCheck();
                break;
            default:
                break;
        }
    }

    public int getScreenHeight() {
        return AppContext.getInstance().getScreenHeight();
    }


    private void postScrollCheck() {
        try {
            if (contentView != null && listener != null && getHandler() != null) {
                getHandler().postDelayed(scrollCheckRunnable, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                float x = getPointerX(ev, pointerIndex);
                float y = getPointerY(ev, pointerIndex);
                // 横向滑动不拦截
                if (Math.abs(x - downX) > Math.abs(y - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null) {
            // The external listener sees every event before normal dispatch, receives a null view,
            // and its return value is ignored.
            dispatchTouchListener.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Falls back to the primary pointer's x when the indexed lookup throws, for example when the
     * active pointer id is not found in this event.
     */
    private float getPointerX(MotionEvent event, int pointerIndex) {
        float x;
        try {
            x = MotionEventCompat.getX(event, pointerIndex);
        } catch (Exception e) {
            x = event.getX();
        }
        return x;
    }

    /**
     * Same fallback as getPointerX, for the y coordinate.
     */
    private float getPointerY(MotionEvent event, int pointerIndex) {
        float y;
        try {
            y = MotionEventCompat.getY(event, pointerIndex);
        } catch (Exception e) {
            y = event.getY();
        }
        return y;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Records the starting scrollY so the first poll has a position to compare against.
     */
    private void startScrollCheck() {
        if (!scrollCheckPending) {
            scrollCheckPending = true;
            lastScrollY = getScrollY();
            postDelayed(scrollSettleRunnable, scrollCheckDelay);
        }
    }

    public void setDispatchOnTouchListener(View.OnTouchListener listener) {
        this.dispatchTouchListener = listener;
    }
}
