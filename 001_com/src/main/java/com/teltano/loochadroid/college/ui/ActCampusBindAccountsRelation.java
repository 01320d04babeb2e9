/*
 * Hosts the account-binding control used to invite or recommend friends. It configures the control
 * from intent extras and forwards the activity lifecycle to it. On creation it also starts a
 * background ContactsRefreshTask, replacing any earlier one.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.TabBindAccountControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusBindAccountsRelation extends ActSlidingBase {
	private String inviteType;
	private String title;
	private int preTab;
	private String inviteMessage;
	private ActCampusInviteReward.ContactsRefreshTask rewardTask ;
	private TabBindAccountControl accountControl;
	public ActCampusBindAccountsRelation() {
		super();
		// "10" is the default invite type; it also selects the recommend title when no explicit
		// title is given.
		inviteType = "10";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so the fields are set before the base class
		// builds the activity.
		if (getIntent() != null) {
			if (getIntent().hasExtra("type")) {
				inviteType = getIntent().getStringExtra("type");
			}
			title = getIntent().getStringExtra("title");
			// Defaults to -1 when the extra is absent.
			preTab = getIntent().getIntExtra("tab_index", -1);
			inviteMessage = getIntent().getStringExtra("invite_message");
		}			
		super.onCreate(savedInstanceState);
		startRewardTask();
		// An explicit title extra overrides both default titles.
		if (!StringUtils.isEmpty(title)) {
			setTitleText(title);
		} else {
			if ("10".equals(inviteType)) {
				setTitleText(getString(R.string.campus_friend_recommend_title));
			}else {
				setTitleText(getString(R.string.inviteFriend));
			}
		}
		accountControl = new TabBindAccountControl(this);
		accountControl.setType(inviteType);
		accountControl.setPreTab(preTab);
		accountControl.setInviteMessage(inviteMessage);
		// The setters run before init, so the control is configured before it builds itself.
		accountControl.init();
		setBody(accountControl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded only after onCreate has created the control.
		if (accountControl != null) {
			accountControl.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (accountControl != null) {
			accountControl.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountControl != null) {
			accountControl.destroy();
		}
	}
	private void startRewardTask() {
		// Any earlier reward task is cancelled with interruption and dropped before a new one
		// starts, so at most one is held.
		cancelRewardTask();
		rewardTask = new ActCampusInviteReward.ContactsRefreshTask();
		rewardTask.execute(new Void[0]);
	}
	private void cancelRewardTask() {
		if (rewardTask != null && !rewardTask.isCancelled()) {
			rewardTask.cancel(true);
		}
		rewardTask = null;
	}
}
