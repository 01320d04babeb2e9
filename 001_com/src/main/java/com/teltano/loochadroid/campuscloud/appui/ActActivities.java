/*
 * Hosts a MainActivitiesView as the page body and sets the title. It chains that view's own
 * presenter under ActivitiesPresenterImpl, so events reach both.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainActivitiesView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivitiesPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesView;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActActivities extends ActSlidingBase<ActivitiesPresenter<ActivitiesView>> implements ActivitiesView {

	MainActivitiesView activitiesView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activitiesView = new MainActivitiesView(this);
		setBody(activitiesView);
		setPresenter(new ActivitiesPresenterImpl());
		// Must run after setPresenter, since getPresenter returns the presenter set on the line
		// above.
		getPresenter().addSubPresenter(activitiesView.getPresenter());
		setTitleResource(R.string.actvitiy);
	}

	@Override
	public String getPageId() {
		return "P_21_1";
	}
}
