/*
 * A ListView that measures itself against a very large height limit, so inside another layout it
 * takes the height its rows need instead of scrolling within a bounded box.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class  ListViewForWrapHeight extends ListView{

	public ListViewForWrapHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListViewForWrapHeight(Context context) {
		super(context);
	}
	
	public ListViewForWrapHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an effectively unbounded height so every item is laid out
	int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The width spec passes through unchanged. Integer.MAX_VALUE >> 2 fits the 30-bit size
		// field of a MeasureSpec, whose top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
