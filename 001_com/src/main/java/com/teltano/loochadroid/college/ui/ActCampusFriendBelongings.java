/*
 * Shows the personal space of another user. onCreate reads the owner's id and name from the
 * launching intent before the base onCreate runs. createHeadView then puts the name in the title,
 * and createBodyView hands the id to the space control. That control is created once and then
 * follows the activity's resume, pause, destroy and activity-result callbacks.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.ui.controls.SpaceMessageStudentControl;

public class ActCampusFriendBelongings extends BaseCampusActivity {
	protected View headView;
	protected String friendName = "";
	private SpaceMessageStudentControl spaceControl;
	/**
	 * Defaults to the signed-in user, so when no matching extra is present the page shows the
	 * current account's own space.
	 */
	protected String spaceOwnerId = AccountManager.getUserId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A ChatFriend extra takes precedence over a plain userId extra. If neither is present the
		// defaults stay, and the title is filled with an empty name.
		if (intent != null && intent.hasExtra("chat_friend")) {
			ChatFriend chatFriend = (ChatFriend) intent.getSerializableExtra("chat_friend");
			spaceOwnerId = chatFriend.getFriendId();
			friendName = chatFriend.getFriendName();
		} else if (intent != null && intent.hasExtra("userId")) {
			spaceOwnerId = intent.getStringExtra("userId");
			friendName = intent.getStringExtra("user_name");
		}
		// The fields are filled before the base onCreate runs, so anything it builds from them
		// sees the intent's values.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		//清除头部标签的选中背景
		 if (headTabs != null) {
        	 for (int i=0;i< headTabs.length;i++) {
        		 headTabs[i].setBackgroundResource(R.drawable.transparent_background);
        	 }
         }
		super.onResume();
		// Stays null until createBodyView has run, so each lifecycle forward checks for it first.
		if (spaceControl != null) {
			spaceControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (spaceControl != null) {
			spaceControl.onPause();
		}
	}

	@Override
	protected View createHeadView() {
		// Built only once; later calls return the same view.
		if (headView == null) {
			headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_head_group_check, null);
			ImageView homeView = (ImageView) headView.findViewById(R.id.id_campus_head_home);
			TextView titleView = (TextView) headView.findViewById(R.id.id_campus_head_title);
			View otherView = (CheckBox) headView.findViewById(R.id.id_campus_head_other);
			homeView.setImageResource(R.drawable.ic_page_head_icon_back);
			// other_space is a format string filled with friendName.
			titleView.setText(getString(R.string.other_space, friendName));
			otherView.setVisibility(View.INVISIBLE);
			setBackButton(homeView);
		}
		return headView;
	}

	@Override
	protected void createBodyView() {
		if (spaceControl == null) {
			spaceControl = new SpaceMessageStudentControl(this);
			spaceControl.setSpaceOwnerId(spaceOwnerId);
			spaceControl.onAttachContext(this);
			setBodyControl(spaceControl);
		}
	}

	/**
	 * Declines every custom event by returning false.
	 */
	protected boolean onCustomEvent(int nEvent, Object eventArgs) {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (spaceControl != null) {
			spaceControl.onDetach();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (spaceControl != null) {
			// Every result reaches the base class first and is then passed on unchanged to the
			// space control.
			spaceControl.forwardActivityResult(requestCode, resultCode, data);
		}
	}
}
