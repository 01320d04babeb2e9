/*
 * Security settings menu with two rows. Each tap logs its analytics event and then opens the
 * password change screen or the mobile number change screen.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActModifyMobile;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActSafeSetting extends ActSlidingBase implements View.OnClickListener{
	
	View changePasswdView;
	View modifyMobileView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_safe_setting);
		setTitleResource(R.string.str_safe_setting);
		// Both rows share this activity as their click listener, and onClick tells them apart by
		// view id.
		changePasswdView= findViewById(R.id.id_campus_change_passwd);
		modifyMobileView = findViewById(R.id.id_campus_modify_mobile);
		changePasswdView.setOnClickListener(this);
		modifyMobileView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two rows fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.id_campus_change_passwd:
			StatisticsAgentUtil.onEvent(this, "E_8_1_1");
			Intent changePasswdIntent=new Intent(this,ActCampusPasswdModify.class);
			CampusActivityManager.launchIntent(this, changePasswdIntent);
			break;
		case R.id.id_campus_modify_mobile:
			StatisticsAgentUtil.onEvent(this, "E_8_1_3");
			CampusActivityManager.launchIntent(this, new Intent(this,ActModifyMobile.class));
			break;
		default:
			break;
		}
		
	}
}
