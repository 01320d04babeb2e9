/*
 * Passes every size change of this RelativeLayout, after the superclass has handled it, to one
 * optional listener so callers can react to the new dimensions.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化时通知监听器
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public interface OnSizeChangedListener {
		/**
		 * Receives the new width and height followed by the previous ones, in pixels as
		 * View.onSizeChanged supplies them.
		 */
		public void onSizeChanged2(int w, int h, int oldw, int oldh);
	};

	private OnSizeChangedListener sizeChangedListener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, only the superclass handles the change.
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);

		}
	}

	public OnSizeChangedListener getOnSizeChangedListener() {
		return sizeChangedListener;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener oscl) {
		this.sizeChangedListener = oscl;
	}

}
