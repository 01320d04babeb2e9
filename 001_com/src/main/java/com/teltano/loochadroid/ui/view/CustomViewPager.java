package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The college main screen's tab pager, under a head view that lies over its top: a touch that
 * starts on the head's shown part is the head's (its listener hears of it), the rest page as usual.
 */
public class CustomViewPager extends ViewPager {

    public interface OnHeadTouchListener {
        void onHeadTouch();
    }

    private OnHeadTouchListener onHeadTouchListener;
    private View headView;
    private int headHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeadTouchListener(OnHeadTouchListener listener) {
        this.onHeadTouchListener = listener;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /** How much of the head shows over the pager's top now. */
    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && headView != null && headView.getVisibility() == VISIBLE
                && ev.getY() < headHeight && onHeadTouchListener != null) {
            onHeadTouchListener.onHeadTouch();
        }
        return super.dispatchTouchEvent(ev);
    }
}
