/*
 * Shows an empty group profile form and creates the group when the header's right-hand text is
 * tapped. The league_verify_code extra picks the form: any value other than
 * Group.LEAGUE_VERIFY_GROUP uses CampusLeagueProfileControl and the league save label, while the
 * default gives the plain group control. The control runs in profile-only mode bound to no group,
 * and it is released on destroy.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledIcondHead;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.controls.CampusGroupProfileControl;
import com.teltano.loochadroid.ui.controls.CampusLeagueProfileControl;

@ActivityConfig(needLogin = true)
public class ActCampusGroupCreate extends BaseCampusActivity {

	private CampusTitledIcondHead head;
	private CampusGroupProfileControl profileControl;
	/**
	 * Defaults to LEAGUE_VERIFY_GROUP, so a missing extra yields the plain group form.
	 */
	private int verifyCode = Group.LEAGUE_VERIFY_GROUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent() != null) {
			verifyCode = getIntent().getIntExtra("league_verify_code", Group.LEAGUE_VERIFY_GROUP);
		}
		super.onCreate(savedInstanceState);
	}

	private boolean isLeagueVerify() {
		return verifyCode != Group.LEAGUE_VERIFY_GROUP;
	}

	@Override
	protected View getHeadView() {
		if(head == null) {
			head = new CampusTitledIcondHead(this);
			head.initView();
			head.setTitle("");
			if(isLeagueVerify()){
				head.setRightHeadIcon(0,getString(R.string.league_profile_edit_save));
			} else {
				head.setRightHeadIcon(0,getString(R.string.group_profile_edit_save));
			}
			// A tap before initContent has built the control does nothing.
			head.getRightHeadIconText().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (profileControl != null) {
						profileControl.createGroup();
					}
				}
			});
			bindHomeView(head.getHeadHomeView());
		}
		return head;
	}

	@Override
	protected void initContent() {
		if(profileControl == null) {
			if(isLeagueVerify()) {
				profileControl = new CampusLeagueProfileControl(this);
			}else {
				profileControl = new CampusGroupProfileControl(this);
			}
			profileControl.setJustForProfile(true);
			profileControl.init(this);
			// The cast selects the Group overload of bindGroup for the null argument.
			profileControl.bindGroup((Group)null);
			setBodyView(profileControl);
		}
		profileControl.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results, for example from pickers the form opens, go to the profile control.
		if(profileControl != null) {
			profileControl.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(profileControl != null) {
			profileControl.release();
		}
	}
}
