package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The poster pager of the college main screen's head: it tells its listener when a finger goes
 * down on it and when it lifts, so that the posters stop turning by themselves meanwhile.
 */
public class MainControlViewPager extends ViewPager {

    public interface DownOrUpTouchEventListener {
        void onTouchDown();

        void onTouchUp();
    }

    private DownOrUpTouchEventListener mDownOrUpTouchEventListener;

    public MainControlViewPager(Context context) {
        super(context);
    }

    public MainControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmDownOrUpTouchEventListener(DownOrUpTouchEventListener listener) {
        this.mDownOrUpTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDownOrUpTouchEventListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mDownOrUpTouchEventListener.onTouchDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDownOrUpTouchEventListener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
