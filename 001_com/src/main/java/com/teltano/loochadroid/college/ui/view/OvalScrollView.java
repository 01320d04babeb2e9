/*
 * Scrolls a page between two resting positions: the page top at topOffset, and a bottom position
 * where a cover view fades in. dispatchTouchEvent drags the page with scrollBy while the finger
 * moves. On release it snaps with smoothScrollTo to one of the two positions and shows or hides
 * the cover to match. A CanScrollListener must be set for any of this to run, and its page minimum
 * height sets the bottom position. The ScrollView's internal scroller is replaced by
 * FixedDurationScroller, so every snap takes a fixed time with a slight overshoot.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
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
import com.teltano.loochadroid.utils.DensityUtil;

import java.lang.reflect.Field;

public class OvalScrollView extends ScrollView implements View.OnClickListener, View.OnTouchListener {
    private long downTime;
    private float lastTouchY;
    private View cover; // overlay faded in when the page is scrolled down; clicking it scrolls back up
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;
    private boolean dragging; // the view is being dragged to scroll
    private boolean initialScrollDone; // the first layout already scrolled to the initial position
    private int coverState = 4; // 0:show 4:hide
    private int coverTop; // touches below this y coordinate may show the cover
    private int topOffset; // scroll position of the page top
    private int bottomOffset; // height at the bottom excluded from the visible height
    private float touchSlop = 8f; // the finger has to move further than this before the view starts dragging
    private float downX = -1f;
    private float downY = -1f;
    private OverScroller scroller;
    private CanScrollListener canScrollListener;

    public OvalScrollView(Context context) {
        super(context);
        initView();
    }

    public OvalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OvalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        topOffset = DensityUtil.dip2px(getContext(), 60);
        bottomOffset = DensityUtil.dip2px(getContext(), 40);
        coverTop = DensityUtil.dip2px(getContext(), 228);
        // onTouch always returns true, so the ScrollView's own onTouchEvent is not reached for
        // touches on this view. Scrolling comes only from the scrollBy and smoothScrollTo calls in
        // dispatchTouchEvent.
        setOnTouchListener(this);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setSmoothScrollingEnabled(true);

        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setDuration(300);
        // Filling before and after keeps the cover at the end alpha, because its visibility is
        // never changed. Only its alpha and clickability show whether it is up.
        fadeOutAnim.setFillBefore(true);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setInterpolator(new DecelerateInterpolator());

        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(300);
        fadeInAnim.setFillBefore(true);
        fadeInAnim.setFillAfter(true);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());

        // replace the ScrollView's scroller so smooth scrolls use a fixed duration and overshoot
        try {
            scroller = new FixedDurationScroller(getContext(), new OvershootInterpolator(1.1f));
            // The field is looked up by name on ScrollView. If the lookup or the set throws, the
            // exception is dropped and the stock scroller stays in use.
            Field field = ScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // scroll to the page top once, on the first layout
        if (!initialScrollDone) {
            initialScrollDone = true;
            // Starting at topOffset rather than 0 leaves topOffset pixels above the page top. The
            // flag keeps later layouts from resetting the scroll.
            scrollTo(0, topOffset);
        }
    }

    public void setCover(View cover) {
        this.cover = cover;
        this.cover.setOnClickListener(this);
        // Clickability follows the current state, so only a shown cover reaches onClick.
        this.cover.setClickable(0 == coverState);
    }

    public void showCover() {
        if (null == cover) {
            return;
        }
        // Returning when already shown keeps a repeated call from restarting the fade. A fade
        // still running is cancelled before the opposite one starts.
        if (0 == coverState) {
            return;
        }
        coverState = 0;
        cover.setClickable(true);
        if (null != cover.getAnimation()) {
            cover.getAnimation().cancel();
        }
        cover.startAnimation(fadeInAnim);
    }

    public void hideCover() {
        if (null == cover) {
            return;
        }
        if (4 == coverState) {
            return;
        }
        coverState = 4;
        cover.setClickable(false);
        if (null != cover.getAnimation()) {
            cover.getAnimation().cancel();
        }
        cover.startAnimation(fadeOutAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // Without a listener, or while it refuses, the gesture state is cleared so a later move or
        // release cannot act on a stale down. The event then goes straight to the ScrollView.
        if (canScrollListener == null || !canScrollListener.canScroll()) {
            downX = -1f;
            downY = -1f;
            dragging = false;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();
                    lastTouchY = ev.getY();
                    downTime = SystemClock.uptimeMillis();
                    // on small screens, touching below the cover area scrolls down and shows the cover right away
                    if (AppContext.getInstance().getScreenHeight() <= 800) {
                        if (ev.getY() > coverTop && coverState != 0) {
                            // The bottom position is coverTop plus the page minimum height, minus
                            // the visible height, plus topOffset. With topOffset 60, coverTop 228,
                            // minimum height 800 and a 640 px view (visible 600), that is 228 +
                            // 800 - 600 + 60 = 488.
                            smoothScrollTo(0, coverTop + canScrollListener.getCurrentPageMinHeight() - getVisiableHeight() + topOffset);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showCover();
                                }
                            });
                        }
                    }
                    // With the cover up, a down above the cover's on-screen edge (coverTop +
                    // topOffset - scrollY) snaps back to the top. Returning before super means
                    // children never see this down.
                    if (coverState == 0 && ev.getY() < coverTop + topOffset - getScrollY()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollTo(0, topOffset);
                            }
                        });
                        hideCover();
                        return result;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // A value of -1 marks that no usable down was recorded, for example one that
                    // arrived while scrolling was refused.
                    if (-1f != downX && -1f != downY) {
                        float moveX = ev.getX() - downX;
                        float moveY = ev.getY() - downY;
                        // start dragging on a mostly vertical move beyond the touch slop
                        if (!dragging && 3f * Math.abs(moveX) <= Math.abs(moveY) && Math.abs(moveY) > touchSlop) {
                            dragging = true;
                        }
                        // Moves toward the top (finger going down) always scroll. Moves toward the
                        // bottom scroll only while scrollY is within topOffset plus the larger of
                        // topOffset and the bottom position; with the numbers above, 60 + max(60,
                        // 488) = 548.
                        if (dragging && (ev.getY() > lastTouchY || Math.abs(getScrollY()) <= topOffset + Math.max(topOffset, topOffset + coverTop + canScrollListener.getCurrentPageMinHeight() - getVisiableHeight()))) {
                            // dy is measured from the previous move, not from the down: a finger
                            // moving up 20 px scrolls the content 20 px further.
                            final float dy = lastTouchY - ev.getY();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollBy(0, (int) dy);
                                }
                            });
                        }
                        lastTouchY = ev.getY();
                    }
                }
                break;
                // Any other action, such as up or cancel, ends the gesture. A snap is chosen only
                // if the gesture had become a drag.
                default: {
                    if (-1f != downX && -1f != downY) {
                        float movX = ev.getX() - downX;
                        float movY = ev.getY() - downY;
                        // check if the action is fling up or down
                        if (dragging) {
                            long timeDelta = SystemClock.uptimeMillis() - downTime;
                            // This is the vertical distance from the down over the whole gesture
                            // time, in pixels per millisecond; 300 px in 600 ms gives 0.5.
                            double velocity = 1.0 * Math.abs(movY) / timeDelta;
                            // True when the cover line plus the page minimum height fits in the
                            // visible height, so there is no bottom position below the top.
                            boolean onTop = coverTop + canScrollListener.getCurrentPageMinHeight() <= getVisiableHeight();
                            boolean onBottom;
                            // if the whole page fits, always snap back to the top
                            if (onTop) {
                                onBottom = false;
                            } else {
                                // a fast fling follows its direction, a slow one snaps by the current scroll position
                                if (velocity > 0.5) {
                                    onBottom = movY < 0;
                                } else {
                                    // On a slow release, any scroll past the top position snaps to
                                    // the bottom.
                                    onBottom = getScrollY() > topOffset;
                                }
                            }
                            if (onBottom) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, coverTop + canScrollListener.getCurrentPageMinHeight() - getVisiableHeight() + topOffset);
                                    }
                                });
                                showCover();
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, topOffset);
                                    }
                                });
                                hideCover();
                            }
                        }
                    }
                    // The gesture state is reset for every such action, drag or not, so the next
                    // gesture starts clean.
                    downX = -1f;
                    downY = -1f;
                    lastTouchY = -1f;
                    downTime = -1;
                    dragging = false;
                }
                break;
            }
        }
        // Every event that gets here still reaches super, so children receive their touches.
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    private int getVisiableHeight() {
        // bottomOffset pixels are left out, which moves the bottom snap position down by that
        // amount.
        return getHeight() - bottomOffset;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        smoothScrollTo(0, topOffset);
        hideCover();
    }

    public void setCanScrollListener(CanScrollListener canScrollListener) {
        this.canScrollListener = canScrollListener;
    }

    public interface CanScrollListener {
        boolean canScroll();

        int getCurrentPageMinHeight();
    }

    public static class FixedDurationScroller extends OverScroller {
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Scrolls started without a duration run for 400 ms. The overshoot interpolator makes
            // snaps pass the target slightly and settle back.
            startScroll(startX, startY, dx, dy, 400);
        }
    }

}
