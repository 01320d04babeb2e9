/*
 * Creates or edits one course. Without a "course" extra it opens in create mode; otherwise it
 * loads the given UserCourseInfo into a CampusCourseEditControl. Saving happens through the
 * header's complete button, and activity results are handed to the edit control.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledButtonHead;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.ui.controls.CampusCourseEditControl;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCourseEdit extends BaseCampusActivity {

	private CampusTitledButtonHead titleHead;
	private CampusCourseEditControl editControl;
	private UserCourseInfo courseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			courseInfo = (UserCourseInfo) getIntent().getSerializableExtra("course");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createHeadView() {
		if (titleHead == null) {
			titleHead = new CampusTitledButtonHead(this);
			titleHead.initView();
			titleHead.setTitle(courseInfo == null ? R.string.course_create : R.string.course_edit);
			// The complete button is added only when creating, or when the course's user_id
			// matches the signed-in user. A course belonging to someone else therefore opens with
			// no way to save it.
			if (courseInfo == null || AccountManager.getUserId().equals(courseInfo.getUser_id())) {
				titleHead.setButtonText(R.string.complete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editControl != null) {
							// The cast selects the UserCourseInfo overload of saveCourse for the
							// null argument.
							editControl.saveCourse((UserCourseInfo) null);
						}
					}
				});
			}
			bindBackView(titleHead.getHeadHomeView());
		}
		return titleHead;
	}

	@Override
	protected void createContentView() {
		if (editControl == null) {
			editControl = new CampusCourseEditControl(this);
			editControl.initViews(this);
			editControl.setUserCourseInfo(courseInfo);
			setBodyView(editControl);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (editControl != null) {
			editControl.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean isContentScrollable() {
		return false;
	}
}
