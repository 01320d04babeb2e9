/*
 * Shows a faculty picker for one school, taking the title and school name from the intent. After
 * super.onCreate, the title falls back to a default string when it is blank. A FacultyControl is
 * set up with the school name and used as the body, and its presenter is added under a plain
 * BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.FacultyControl;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusFacultySelect extends ActSlidingBase {

    private String title;
    private String schoolName;
	private FacultyControl faculty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title is read before super.onCreate and school after it, both from the same intent.
		Intent intent = getIntent();
		if (intent != null) {
			if(intent.hasExtra("title")){
				title = intent.getStringExtra("title");
			}
		}
		
		super.onCreate(savedInstanceState);
		if(CommonTextUtils.isBlank(title)){
			setTitleResource(R.string.campus_search_faculty);
		}else{
			setTitleText(title);
		}
		
		if (intent != null) {
			schoolName = intent.getStringExtra("school");
		}
		// The control is created and set as the body only while the field is null.
		if(faculty == null){
			faculty = new FacultyControl(this);
			faculty.setup(this, schoolName);
			setBody(faculty);
		}
		faculty.setVisibility(View.VISIBLE);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(faculty.getPresenter());
	}

}
