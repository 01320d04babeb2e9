/*
 * Sets up the inherited waterfall view for the home hot list. Each of the four constructors calls
 * updateLabel after the superclass constructor, turning on delete display and the home-hot flag.
 * The overrides supply a WaterfallPresenter2, three labels read from string resources, and a fixed
 * index of 2 in place of a random one.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.appui.view.WaterfallViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WaterfallPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertiseListView;
import com.teltano.loochadroid.vr.R;

public class WaterFallHotView extends WaterfallViewNew {
	public WaterFallHotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateLabel();
	}
	public WaterFallHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateLabel();
	}
	public WaterFallHotView(Context context) {
		super(context);
		updateLabel();
	}
	public WaterFallHotView(Context context, boolean wallpaper) {
		super(context, wallpaper);
		updateLabel();
	}
	void updateLabel() {
		setShowDelete(true);
		setFromHomeHot(true);
	}
	@Override
	public BasePresenter2<Object, AdvertiseListView> createPresenter() {
		return new WaterfallPresenter2();
	}

	@Override
	protected String[] getLabels() {
		// The third label is read through a different R class than the first two.
		return new String[] { getResources().getString(R.string.str_waterfall_label_1), getResources().getString(R.string.str_waterfall_label_2), getResources().getString(com.teltano.loochadroid.R.string.str_waterfall_label_3) };
	}
	
	@Override
	protected int getRandomIndex() {
		return 2;
	}
}
