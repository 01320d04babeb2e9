/*
 * Shows one course, passed as a serialized UserCourseInfo in the "course" extra, read-only under a
 * titled header with a back button. The activity closes itself when no course arrives.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.ui.controls.CampusCourseDetailControl;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCourseDetail extends BaseCampusActivity {

	private CampusTitledHead titleHead;
	private CampusCourseDetailControl detailControl;
	private UserCourseInfo courseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read before super.onCreate, so the field is already set when the base
		// class's creation runs.
		if (getIntent() != null) {
			courseInfo = (UserCourseInfo) getIntent().getSerializableExtra("course");
		}
		super.onCreate(savedInstanceState);
		// finish only schedules closing; onCreate still returns normally after it.
		if (courseInfo == null) {
			finish();
		}
	}

	@Override
	protected View createHeadView() {
		if (titleHead == null) {
			titleHead = new CampusTitledHead(this);
			titleHead.initView();
			titleHead.setTitle(R.string.course_detail);
			bindBackView(titleHead.getHeadHomeView());
		}
		return titleHead;
	}

	@Override
	protected void createContentView() {
		if (detailControl == null) {
			detailControl = new CampusCourseDetailControl(this);
			detailControl.initView(this);
			detailControl.setUserCourseInfo(courseInfo);
			setBodyView(detailControl);
		}
	}

	@Override
	protected boolean isContentScrollable() {
		return false;
	}
}
