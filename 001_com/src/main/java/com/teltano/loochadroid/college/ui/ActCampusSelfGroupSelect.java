/*
 * Shows a screen for choosing activity organizers, with a back-button head and a SelfGroupControl
 * as its content. The control is created and attached once, and set as content on each initContent
 * call. It then receives resume, pause and detach, each guarded for null in case the content has
 * not been built.
 */
package com.teltano.loochadroid.college.ui;

import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.SelfGroupControl;

public class ActCampusSelfGroupSelect extends BaseCampusActivity {

	private SelfGroupControl groupControl;

	@Override
	protected View createHeadView() {
		CampusTitledHead head = new CampusTitledHead(ActCampusSelfGroupSelect.this);
		head.initView();
		head.setTitle(R.string.campus_activities_select_organizers);
		head.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_back);
		bindBackView(head.getHeadHomeView());
		return head;
	}

	@Override
	protected void initContent() {
		if (groupControl == null) {
			groupControl = new SelfGroupControl(ActCampusSelfGroupSelect.this);
			groupControl.onAttachContext(this);
		}
		setContent(groupControl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (groupControl != null)
			groupControl.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (groupControl != null)
			groupControl.onPause();
	}

	@Override
	protected void onDestroy() {
		// Here super.onDestroy runs before the control is detached.
		super.onDestroy();
		if (groupControl != null)
			groupControl.onDetach();
	}
}
