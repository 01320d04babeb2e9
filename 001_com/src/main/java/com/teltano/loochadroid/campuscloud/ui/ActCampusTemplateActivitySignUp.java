/*
 * First page of a template activity sign-up form. The activity id comes from the intent, and the
 * screen finishes when that id is blank or no mobile number is bound.
 * TemplateActivitySignUpControl builds the form. Saved state and activity results are forwarded to
 * it once it exists.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.TemplateActivitySignUpControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ApplicationUtil;

/**
 * Template activity sign up.
 */
public class ActCampusTemplateActivitySignUp extends ActCampusThirdParent {
	private TemplateActivitySignUpControl signUpControl;

	protected String activitiesInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is already in place if the base class builds the
		// content during its onCreate.
		activitiesInfo = getIntent().getStringExtra("_activities_info");
		super.onCreate(savedInstanceState);
		// finish() does not return early, so the mobile check below still runs even when the id is
		// blank.
		if (CommonTextUtils.isBlank(activitiesInfo)) {
			finish();
		}
		checkMobileBound();
	}

	@Override
	public String getPageId() {
		return "P_22_6";
	}

	/**
	 * 未绑定手机号时提示绑定并关闭页面
	 */
	public void checkMobileBound() {
		// Without a bound mobile, the user sees a toast, a bind intent is prepared and the page
		// closes.
		if (!ApplicationUtil.isMobileBound()) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			ApplicationUtil.prepareBindIntent();
			finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The control is created lazily in initContent, so it may still be null here.
		if (signUpControl != null) {
			signUpControl.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (signUpControl != null) {
			signUpControl.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	protected View createTitleView() {
		getTitleBar().setTitleText(getString(R.string.young_spokesperson_apply));
		// Adds the id_star title view with no listener. Returning null leaves the title bar set up
		// by these calls.
		addTitleView(R.id.id_star, null);
		return null;
	}

	@Override
	protected void initContent() {
		// The guard keeps a repeated initContent from building a second control.
		if (signUpControl == null) {
			signUpControl = new TemplateActivitySignUpControl(this);
			signUpControl.setActivityTitle(getIntent().getStringExtra("activity_title"));
			// The template defaults to 0 when the extra is missing.
			signUpControl.setTemplate(getIntent().getIntExtra("_template", 0));
			signUpControl.setType(getIntent().getStringExtra("type"));
			signUpControl.setActivityId(activitiesInfo);
			signUpControl.setup(this);
			setBodyContent(signUpControl);
		}
	}

	@Override
	protected int getScrollViewId() {
		return R.id.id_campus_sv;
	}

	@Override
	protected void scrollToBottom(ScrollView scrollView) {
		if (scrollView != null)
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	@Override
	protected int[] getEnterAnimations() {
		// Enter animation pair: left flip in for the new page and right flip out for the old one.
		return new int[] { R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first, then the control receives it.
		if (signUpControl != null) {
			signUpControl.onActivityResult(requestCode, resultCode, data);
		}
	}
}
