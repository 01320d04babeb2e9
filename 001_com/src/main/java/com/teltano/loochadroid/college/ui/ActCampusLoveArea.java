package com.teltano.loochadroid.college.ui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CampusHomeDoubleInfoView;

/**
 * The love area: the two-person posts and the pair balls, in the pair area's view; its presenter
 * is a child of the screen's, so the screen's is attached first.
 */
public class ActCampusLoveArea extends ActSlidingBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CampusHomeDoubleInfoView areaView = new CampusHomeDoubleInfoView(this);
		setTitleResource(R.string.str_campus_young_love_area_jump);
		setBody(areaView);
		attachPresenter(new BasePresenter());
		getPresenter().addSubPresenter(areaView.getPresenter());
		areaView.startRefresh();
	}
}
