/*
 * Shows the classification page: a CampusPushClassifyControl becomes the body and is initialized
 * against this activity, and a ClassifyPresenter is then installed with the control's own
 * presenter attached beneath it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CampusPushClassifyControl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClassifyPresenter;

public class ActCampusPushClassify extends ActSlidingBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.world_things);
		CampusPushClassifyControl campusPushClassifyControl = new CampusPushClassifyControl(this);
		setBody(campusPushClassifyControl);
		campusPushClassifyControl.initControl(this);
		setPresenter(new ClassifyPresenter());
		// This must run after setPresenter, because getPresenter() has to return the new
		// ClassifyPresenter before the sub-presenter can be linked.
		getPresenter().addSubPresenter(campusPushClassifyControl.getPresenter());
	}

	@Override
	public String getPageId() {
		return "P_13_13";
	}
}
