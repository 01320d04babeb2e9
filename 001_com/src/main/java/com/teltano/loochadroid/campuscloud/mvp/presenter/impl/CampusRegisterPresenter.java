/*
 * Resets the campus login state when this screen's UI data is initialized, and on refresh replaces
 * the hosting activity with the campus register-and-login screen. initUIData clears the campus
 * session and the campus preferences. refresh starts that screen in a new task and then finishes
 * the current activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

public class CampusRegisterPresenter extends BasePresenter<FragmentActivity,IView> implements RefreshPresenter2<IView> {


	@Override
	public void initUIData() {
		super.initUIData();
		CampusActivityManager.clearCampusSession();
		ApplicationUtil.clearCampusPrefs(getContext());
	}

	@Override
	public void refresh() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getContext(), ActCampusRegisterAndLogin.class);
		CampusActivityManager.launchIntent(getContext(),intent);
		getContext().finish();
	}
}
