/*
 * Shows the messages of one group, identified by the group_Id extra, in a GroupMessageControl
 * below a titled header. Without a non-empty id it creates the base with no content and finishes.
 * Once the control exists, it receives the resume, pause and destroy calls and every activity
 * result.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.GroupMessageControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusGroupChat extends BaseCampusActivity {

	private String groupId;
	private CampusTitledHead head;
	private GroupMessageControl messageControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is read before super.onCreate, so the empty-id check can choose
		// createWithoutContent instead.
		if(getIntent() != null) {
			groupId = getIntent().getStringExtra("group_Id");
		}
		if(StringUtils.isEmpty(groupId)) {
			super.createWithoutContent(savedInstanceState);
			finish();
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	protected View getHeadView() {
		if(head == null) {
			head = new CampusTitledHead(this);
			head.initView();
			head.setTitle(R.string.group_pms);
			bindHomeView(head.getHeadHomeView());
		}
		return head;
	}

	@Override
	protected void initContent() {
		// Built once; the group id is set as the space owner before init, and the body gets a full
		// top page margin.
		if(messageControl == null) {
			messageControl = new GroupMessageControl(this);
			messageControl.setSpaceOwnerId(groupId);
			messageControl.init(this);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lps.topMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
			addBodyView(messageControl, lps);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(messageControl != null) {
			messageControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(messageControl != null) {
			messageControl.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if(messageControl != null) {
			messageControl.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(messageControl != null) {
			messageControl.onActivityResult(requestCode, resultCode, data);
		}
	}
}
