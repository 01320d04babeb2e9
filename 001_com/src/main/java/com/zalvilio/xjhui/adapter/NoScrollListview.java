/*
 * Same behaviour as the other list view: a ListView whose move touch events are consumed at
 * dispatch, so dragging cannot scroll it.
 */
package com.zalvilio.xjhui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;// 禁止Listview的滚动
		}
		// Down, up and cancel events pass through unchanged, so a tap without movement is still
		// handled.
		return super.dispatchTouchEvent(ev);
	}

}
