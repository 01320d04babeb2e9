/*
 * Shows a waterfall content view as this screen's body, titled by the "title" extra or by a
 * default string. The view's presenter becomes a sub-presenter of a BasePresenter, and each
 * refresh request restarts the view's loading.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallActivity;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusMyUniversityNewUserGuide extends ActSlidingBase {

	private WaterFallActivity waterFallView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is read from the intent before super.onCreate; a missing intent leaves it
		// null.
		String title = null;

		if(getIntent() != null){
			title = getIntent().getStringExtra("title");
		}

		super.onCreate(savedInstanceState);

		// A missing or empty title falls back to the new-user guide string.
		if (TextUtils.isEmpty(title)) {
			setTitleText(getString(R.string.new_user_student_guide));
		}else{
			setTitleText(title);
		}
		waterFallView = new WaterFallActivity(this);
		setBody(waterFallView);
		setPresenter(new BasePresenter());
		// setPresenter must come first, because getPresenter returns the BasePresenter that
		// receives the sub-presenter.
		getPresenter().addSubPresenter(waterFallView.getPresenter());
	}

	@Override
	protected void onRefreshRequested() {
		waterFallView.startRefresh();
	}
}
