/*
 * A grid control that uses a layout with an ExpandableHeightGridView, switched to expanded mode,
 * and turns the loading indicator hooks into no-ops.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.widget.ExpandableHeightGridView;

/**
 * This is class of abstract grid control.The structure of this control can be
 * used display data from database.
 */
public abstract class AbstractGridControlExpandHeight extends AbstractGridControl {

	public AbstractGridControlExpandHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractGridControlExpandHeight(Context context) {
		super(context);
	}
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_grid_control_expand_height;
	}

	@Override
	public int getGridViewId() {
		return R.id.id_loocha_base_grid;
	}
	

	/**
	 * Both loading hooks are empty, so loading calls from the base class show and hide nothing
	 * here.
	 */
	@Override
	protected void showLoading() {}
	
	@Override
	protected void hideLoading() {}
	
	@Override
	public GridView getGridContents() {
		// The view with getGridViewId must be an ExpandableHeightGridView or the cast fails.
		// setExpanded(true) runs again on each call.
		ExpandableHeightGridView expandableHeightGridView = (ExpandableHeightGridView)findViewById(getGridViewId());
		expandableHeightGridView.setExpanded(true);
		return expandableHeightGridView;
	}
}
