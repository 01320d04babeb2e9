/*
 * A ScrollView that moves between two rest positions instead of scrolling freely. One is a top
 * position at topOffset plus statusBarHeight; the other is an expanded position that lifts the
 * page by its minimum height. While the CanScrollListener reports the page idle,
 * dispatchTouchEvent tracks vertical drags, moves the view with scrollBy, and on release snaps to
 * one of the two positions. It fades a cover view in when expanded and out when collapsed. The
 * view's own onTouchEvent is bypassed through the touch listener, and its internal scroller is
 * swapped by reflection for one with a fixed duration and overshoot.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.utils.DisplayUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.lang.reflect.Field;

public class OvalScrollView extends ScrollView implements View.OnClickListener, View.OnTouchListener {

    private View cover;

    private int coverState = 4;// 0:show,4:hide

    private long downTime;

    /**
     * This is compared against raw pixel distances, so the slop does not scale with screen
     * density.
     */
    private float touchSlop = 8;

    private float lastY;
    /**
     * A value of -1 means no gesture is being tracked; move and release handling is skipped while
     * either coordinate is -1.
     */
    private float downX = -1;
    private float downY = -1;
    private boolean dragging;
    private CanScrollListener canScrollListener;

    private int headerHeight;
    private int topOffset;
    /**
     * This stays 0 on KitKat and later, because it is only measured below that level.
     */
    private int statusBarHeight;
    private int bottomOffset;

    public static interface CanScrollListener {
        public boolean isPageScrollIdle();

        public int getCurrentPageMinHeight();
    }

    public OvalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollView();
    }

    public OvalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView();
    }

    public OvalScrollView(Context context) {
        super(context);
        initScrollView();
    }

    private AlphaAnimation hideAnimation;
    private AlphaAnimation showAnimation;

    /**
     * Sizes are computed once here from dp values. The two fade animations are created here and
     * reused by showCover and hideCover.
     */
    public void initScrollView() {
        topOffset = DisplayUtil.dipToPx(getContext(), 60);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ApplicationUtil.getStatusBarHeight(getContext());
        }
        bottomOffset = DisplayUtil.dipToPx(getContext(), 40);
        headerHeight = DisplayUtil.dipToPx(getContext(), 228);

        // Because onTouch always returns true, the ScrollView's own onTouchEvent never receives
        // events. Every scroll therefore comes from the scrollBy and smoothScrollTo calls in
        // dispatchTouchEvent.
        setOnTouchListener(this);
        // 设置拉到顶部和底部的时候支持回弹
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setSmoothScrollingEnabled(true);
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(300);
        hideAnimation.setFillBefore(true);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);
        showAnimation.setFillBefore(true);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        // This replaces ScrollView's private mScroller. If the field is missing or cannot be set,
        // the exception is swallowed and the stock scroller stays.
        try {
            scroller = new FixedDurationScroller(getContext(), new OvershootInterpolator(1.1f));
            Field scrollViewField = ScrollView.class.getDeclaredField("mScroller");
            scrollViewField.setAccessible(true);
            scrollViewField.set(this, scroller);
        } catch (Exception e) {
        }
    }

    public static class FixedDurationScroller extends OverScroller {
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Any four-argument startScroll call is given a fixed 400 ms duration instead of the
         * default.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            startScroll(startX, startY, dx, dy, 400);
        }
    }

    private OverScroller scroller;

    private boolean initialScrollDone;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout jumps to the top rest position; later layouts keep the current
        // scroll.
        if (!initialScrollDone) {
            initialScrollDone = true;
            scrollTo(0, topOffset + statusBarHeight);
        }
    }

    public void setCover(View cover) {
        this.cover = cover;
    }

    public void showCover() {
        // coverState makes show and hide idempotent: a repeat call in the same state does nothing.
        if (cover == null || coverState == 0) {
            return;
        }
        coverState = 0;
        cover.setClickable(true);
        // Any running fade is cancelled so the new one replaces it.
        if (cover.getAnimation() != null) {
            cover.getAnimation().cancel();
        }
        cover.startAnimation(showAnimation);
    }

    public void hideCover() {
        if (cover == null || 4 == coverState) {
            return;
        }
        coverState = 4;
        cover.setClickable(false);
        if (cover.getAnimation() != null) {
            cover.getAnimation().cancel();
        }
        cover.startAnimation(hideAnimation);
    }

    /**
     * Custom handling runs only when a listener is set and reports the page idle. Otherwise the
     * down position is cleared so later moves are not taken as a drag. Apart from a tap that
     * collapses the cover, every event is still passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // 如果不能scroll，考虑上层的slide
        if (null != canScrollListener && canScrollListener.isPageScrollIdle()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    lastY = ev.getY();
                    downTime = SystemClock.uptimeMillis();
                    // 用户按下时页面很小，直接滑出
                    if (AppContext.getInstance().getScreenHeight() <= 800
                            && headerHeight - statusBarHeight + canScrollListener.getCurrentPageMinHeight() > getVisiableHeight()
                            && ev.getY() > headerHeight + statusBarHeight && coverState != 0) {

                        // This fires on screens at most 800 high when the header plus the page's
                        // minimum height exceeds the visible height, the touch lands below the
                        // header and the cover is hidden. For example, headerHeight 456,
                        // statusBarHeight 0, minimum 500 and visible 700 give a target of 456 +
                        // 500 - 700 + topOffset 120 = 376.
                        smoothScrollTo(0, headerHeight + canScrollListener.getCurrentPageMinHeight() - getVisiableHeight() + topOffset);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showCover();
                            }
                        });

                    }
                    // With the cover shown, a touch above the header's bottom edge, as currently
                    // scrolled, collapses the view and returns true, so super never sees this down
                    // event.
                    if (coverState == 0 && ev.getY() < headerHeight + topOffset - getScrollY()) {
                        // 置顶
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, topOffset + statusBarHeight);
                            }
                        });
                        StatisticsAgentUtil.onEvent(getContext(), "E_15_1_9");
                        hideCover();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (-1 != downX && -1 != downY) {
                        float moveLengthX = ev.getX() - downX;
                        float moveLengthY = ev.getY() - downY;
                        // A drag starts once vertical travel exceeds the slop and is at least
                        // three times the horizontal travel. For example, dx 5 and dy 20 pass,
                        // since 15 <= 20 and 20 > 8.
                        if (!dragging && Math.abs(moveLengthX) * 3 <= Math.abs(moveLengthY) && Math.abs(moveLengthY) > touchSlop) {
                            dragging = true;
                        }
                        // The view follows the finger while it moves down, or while the absolute
                        // scroll stays within topOffset plus the larger of topOffset and (the
                        // expanded target minus statusBarHeight). The offset is positive when the
                        // finger moves up, which scrolls the content up.
                        if (dragging && (ev.getY() > lastY // 向下滑或者尚未滑倒界限
                                || Math.abs(getScrollY()) <= topOffset + Math.max(topOffset, topOffset + headerHeight - statusBarHeight + canScrollListener.getCurrentPageMinHeight() - getVisiableHeight()))) {
                            final float offset = lastY - ev.getY();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollBy(0, (int) offset);
                                }
                            });
                        }
                        lastY = ev.getY();
                    }
                    break;
                default:
                    // Every action other than down and move, including up and cancel, ends the
                    // gesture here.
                    if (-1 != downX && -1 != downY) {
                        float moveLengthX = ev.getX() - downX;
                        float moveLengthY = ev.getY() - downY;
                        if (dragging) {
                            long dragTime = SystemClock.uptimeMillis() - downTime;
                            // Speed is measured in pixels per millisecond. For example, 300 px in
                            // 400 ms is 0.75, which is above 0.5, so direction decides and an
                            // upward drag expands.
                            double dragSpeed = 1.0 * Math.abs(moveLengthY) / dragTime;
                            boolean dragUp = false;
                            // If the page fits in the visible height, a release always collapses.
                            // A slow drag expands only if the view is already scrolled past the
                            // top rest position.
                            if (headerHeight - statusBarHeight + canScrollListener.getCurrentPageMinHeight() <= getVisiableHeight()) {
                                dragUp = false;
                            } else if (dragSpeed > 0.5) {
                                dragUp = moveLengthY < 0;
                            } else {
                                dragUp = getScrollY() > topOffset + statusBarHeight;
                            }
                            if (dragUp) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0,
                                                headerHeight + canScrollListener.getCurrentPageMinHeight()
                                                        - getVisiableHeight() + topOffset);
                                    }
                                });
                                StatisticsAgentUtil.onEvent(getContext(), "E_15_1_7");
                                showCover();
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, topOffset + statusBarHeight);
                                    }
                                });
                                StatisticsAgentUtil.onEvent(getContext(), "E_15_1_8");
                                hideCover();
                            }
                        }
                    }
                    // These are reset after every release, dragging or not, so the next gesture
                    // starts fresh.
                    downX = -1;
                    downY = -1;
                    lastY = -1;
                    downTime = -1;
                    dragging = false;
                    break;
            }

        } else {
            downX = -1;
            downY = -1;
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    // 要扣除底部的空隙
    private int getVisiableHeight() {
        return getHeight() - bottomOffset;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Without a listener the custom gesture handling never runs and only the stock dispatch
     * applies, though onTouch still swallows the events.
     */
    public void setCanScrollListener(CanScrollListener canScrollListener) {
        this.canScrollListener = canScrollListener;
    }
}
