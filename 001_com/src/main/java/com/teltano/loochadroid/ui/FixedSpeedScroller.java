/*
 * Scroller whose scrolls all run for one settable duration, 500 ms unless changed, whatever
 * duration a caller asks for.
 */
package com.teltano.loochadroid.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 修改系统属性 滚动速度
 */
public class FixedSpeedScroller extends Scroller {
	// 滑动速度
	private int duration = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore recived duration, use fixed duration
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Without this override, the four-argument form would use the base class default, so it is
		// also given the fixed time.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	/**
	 * Only scrolls started after this call use the new value.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
