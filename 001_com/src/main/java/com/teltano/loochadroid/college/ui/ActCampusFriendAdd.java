/*
 * Screen for adding friends: a titled header above a FriendAddControl, with an optional header
 * title passed in the "title" extra.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.FriendAddControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusFriendAdd extends BaseCampusActivity {

	private CampusTitledHead titleHead;
	private String title;
	private FriendAddControl friendsControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The control is released before the base teardown, and only if it was ever created.
		if (friendsControl != null) {
			friendsControl.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void createContentView() {
		if (friendsControl == null) {
			friendsControl = new FriendAddControl(this);
			friendsControl.initView(this);
			setBodyView(friendsControl);
		}
	}

	@Override
	protected View createHeadView() {
		if (titleHead == null) {
			titleHead = new CampusTitledHead(this);
			titleHead.initView();
			// A missing or empty title falls back to the add_friends_title string.
			if (!StringUtils.isEmpty(title)) {
				titleHead.setTitle(title);
			} else {
				titleHead.setTitle(R.string.add_friends_title);
			}
			// The left header icon is bound as a home entry, not as a back button.
			bindHomeView(titleHead.getHeadHomeView());
		}
		return titleHead;
	}
}
