/*
 * Hosts a single CampusTemplateControl inside the third-party page shell. onCreate copies the
 * title, activity id, type and template number from the launching intent before calling
 * super.onCreate, so they are already in the fields for any hook the parent runs while the page is
 * built. initContent builds the control once and places it with margins derived from the page
 * dimension resources. After that, the control receives the activity's resume, pause, destroy and
 * activity-result callbacks.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateControl;

@ActivityConfig(needLogin = true)
public class ActCampusTemplateHome extends ActCampusThirdParent {
	private CampusTemplateControl templateControl;
	private String title;
	private String activityId;
	private int template;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each string extra is copied only when its key is present; a missing key leaves the field
		// null.
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent() != null && getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
        if (getIntent() != null && getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
		// Template falls back to 2 when the intent has no _template extra.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageId() {
		return "P_22_1";
	}

	@Override
	protected View createTitleView() {
		// A null or empty title is written to the bar as an empty string, so the bar does not keep
		// text it held before. The method then returns null after setting the bar text.
		if (TextUtils.isEmpty(title)) {
			getTitleBar().setTitleText("");
		} else {
			getTitleBar().setTitleText(title);
		}
		return null;
	}

	@Override
	protected void initContent() {
		// The null guard makes a repeated initContent reuse the existing control instead of
		// building a second one. All four setters run before initViews.
		if (templateControl == null) {
			templateControl = new CampusTemplateControl(this);
			templateControl.setActivityId(activityId);
			templateControl.setTitle(title);
            templateControl.setType(type);
			templateControl.setTemplate(template);
			templateControl.initViews(this);
		}
		// The side margins are 70% of page_horizontal_margin and the top margin is half of
		// page_vertival_margin, each truncated to int. For example, a 20px horizontal margin gives
		// 14px on each side, and a 30px vertical margin gives 15px on top and 30px at the bottom.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
		layoutParams.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
		setBodyContent(templateControl, layoutParams);
		// Clears only the bottom padding of contentLayout, so the control's own bottom margin is
		// the whole gap at the bottom.
		contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The control only exists once initContent has run, so every forwarded callback checks it
		// for null.
		if (templateControl != null) {
			templateControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		// On pause and destroy the control is notified before the parent, which is the reverse of
		// the order in onResume.
		if (templateControl != null) {
			templateControl.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (templateControl != null) {
			templateControl.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to the parent first and then to the control.
		if (templateControl != null) {
			templateControl.onActivityResult(requestCode, resultCode, data);
		}
	}
}
