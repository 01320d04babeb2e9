/*
 * Second page of the template sign-up. It takes the activity id, type, title, template, mobile
 * number and photo from the intent and passes them to TemplateActivitySignUpSecondControl. It
 * forwards pause, destroy and activity results to that control, and registers its class name with
 * LoginNoticeProcessor.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.controls.TemplateActivitySignUpSecondControl;
import com.teltano.loochadroid.utils.CommonTextUtils;

/**
 * Template activity sign up.
 */
public class ActCampusTemplateActivitySignUpNext extends ActCampusThirdParent {
	private TemplateActivitySignUpSecondControl signUpControl;

	protected String activitiesInfo;
	protected String type;
	protected String activityTitle;
	protected int template;
	protected String mobile;
	protected CacheFile cachePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All extras are read before super.onCreate, so they are set before the base class can
		// build content.
		if(getIntent() != null){
			activitiesInfo = getIntent().getStringExtra("_activities_info");
			type = getIntent().getStringExtra("type");
			activityTitle = getIntent().getStringExtra("activity_title");
			template = getIntent().getIntExtra("_template", 0);
			mobile = getIntent().getStringExtra("mobile");
			// The photo is null when the "cacheContent" extra is missing.
			cachePhoto = (CacheFile) getIntent().getSerializableExtra("cacheContent");
		}
		super.onCreate(savedInstanceState);
		// finish() does not return, so the LoginNoticeProcessor registration below still runs when
		// the id is blank.
		if (CommonTextUtils.isBlank(activitiesInfo)) {
			finish();
		}
		LoginNoticeProcessor.getInstance().registerActivityClassName(ActCampusTemplateActivitySignUpNext.class.getName());

	}

	@Override
	protected View createTitleView() {
		getTitleBar().setTitleText(R.string.young_spokesperson_apply);
		// An empty TextView fills the title bar's view slot.
		addTitleViews(new View[] { new TextView(this), });
		return null;
	}

	@Override
	protected void initContent() {
		// The control is built only once, with every field set before setup is called.
		if (signUpControl == null) {
			signUpControl = new TemplateActivitySignUpSecondControl(this);
			signUpControl.setCachePhoto(cachePhoto);
			signUpControl.setActivityTitle(activityTitle);
			signUpControl.setActivityId(activitiesInfo);
			signUpControl.setType(type);
			signUpControl.setTemplate(template);
			signUpControl.setMobile(mobile);
			signUpControl.setup(this);
			setBodyContent(signUpControl);
		}
	}

	@Override
	protected void onDestroy() {
		// The control is destroyed and dropped before the base class tears down, so nothing later
		// can reach it.
		if(signUpControl != null){
			signUpControl.onDestroy();
			signUpControl = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The control pauses before the base class does.
		if(signUpControl != null){
			signUpControl.onPause();
		}
		super.onPause();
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
		return new int[] { R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the control only after the base class has seen them.
		if(signUpControl != null){
			signUpControl.onActivityResult(requestCode, resultCode, data);
		}
	}
}
