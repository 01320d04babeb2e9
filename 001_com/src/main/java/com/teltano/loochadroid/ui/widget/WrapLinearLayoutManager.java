/*
 * A LinearLayoutManager that catches exceptions thrown while adding views, laying out children or
 * scrolling vertically, printing their stack traces instead of letting them propagate.
 * setScrollEnabled toggles vertical scrolling, which both constructors turn on.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WrapLinearLayoutManager extends LinearLayoutManager {

	private boolean scrollEnabled;

	public WrapLinearLayoutManager(Context context) {
		super(context);
		scrollEnabled = true;
	}

	public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		scrollEnabled = true;
	}

	@Override
	public void addView(View child) {
		try {
			super.addView(child);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setScrollEnabled(boolean enabled){
		this.scrollEnabled = enabled;
	}

	/**
	 * Returning 0 reports that no pixels were scrolled, both when scrolling is off and when the
	 * superclass call throws.
	 */
	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			if (scrollEnabled) {
				return super.scrollVerticallyBy(dy, recycler, state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
