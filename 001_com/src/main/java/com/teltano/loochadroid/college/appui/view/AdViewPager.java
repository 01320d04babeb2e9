/*
 * Extends ViewPager in two ways. While a gesture is in progress it asks its parent not to
 * intercept touches, so a scrolling container around it does not take horizontal swipes. At
 * construction it uses reflection to replace ViewPager's private scroller with one that keeps
 * ViewPager's own interpolator but gives every scroll a fixed 600 ms. If reflection fails, the
 * stack trace is printed and the default scroller stays.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AdViewPager extends ViewPager {

    public AdViewPager(Context context) {
        super(context);
        initScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // DOWN and MOVE block parent interception, and UP or CANCEL lifts the block, so
            // parents regain touches between gestures.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // replaces ViewPager's private scroller to use a fixed scroll duration
    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            // The static interpolator is read with a null receiver and reused, so only the scroll
            // duration changes, not the easing curve.
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            scroller = new AdPagerScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdPagerScroller scroller;

    static class AdPagerScroller extends Scroller {
        public AdPagerScroller(Context context) {
            super(context);
        }

        public AdPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager computes is discarded: animated page changes and fling
            // settling both run for this.duration, 600 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        private int duration = 600;
    }
}
