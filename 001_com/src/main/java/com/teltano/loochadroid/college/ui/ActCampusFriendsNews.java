/*
 * Shows a friends-news feed by handing a new FriendsNewsFragment to the base activity on each
 * call, with the isFullScrean argument set to false.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.ui.fragment.FriendsNewsFragment;

@ActivityConfig(needLogin = true)
public class ActCampusFriendsNews extends BaseActivity {
	@Override
	protected Fragment createFragment() {
		FriendsNewsFragment fragment = new FriendsNewsFragment();
		Bundle args = new Bundle();
		args.putBoolean("isFullScrean", false);
		fragment.setArguments(args);
		return fragment;
	}
}
