/*
 * Measures a RelativeLayout whose children are always laid out in a square with side equal to the
 * width it is given.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Square layout: the height follows the width.
 */
public class ScaleRelativeLayout extends RelativeLayout {
	
	public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// getDefaultSize returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		
		// Passing the exact width spec for both dimensions makes the final measured height equal
		// the width.
		super.onMeasure(width, width);
	}
}
