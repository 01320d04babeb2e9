/*
 * A ListView that drops every move touch event before its own handling runs, so dragging never
 * scrolls it, while other touches still reach it.
 */
package com.zalvilio.xjhui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class GDNoScrollListview extends ListView {
    
    public GDNoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拦截滑动事件，禁止ListView的滚动
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true marks the move as consumed, so the list's scroll logic and its rows
            // never see it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
