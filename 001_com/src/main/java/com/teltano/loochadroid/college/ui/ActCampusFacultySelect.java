/*
 * Shows a faculty list for the school named in the "school" intent extra. The title is the "title"
 * extra or a default. The FacultyControl's presenter is registered under a BasePresenter.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.FacultyControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusFacultySelect extends ActSlidingBase {

    private FacultyControl facultyControl;
    private String school;
    private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
		    if(intent.hasExtra("title")){
		    	title = intent.getStringExtra("title");
		    }
		}
		super.onCreate(savedInstanceState);
		// A missing or empty title falls back to the default faculty-search title.
		if(StringUtils.isEmpty(title)){
			setTitleResource(R.string.campus_search_faculty);
		}else{
			setTitleText(title);
		}
        if (intent != null) {
            school = intent.getStringExtra("school");
        }
		// The control is created and set up once, with the school, which is null when the extra is
		// absent.
		if (facultyControl == null) {
            facultyControl = new FacultyControl(this);
            facultyControl.setup(this, school);
            setBody(facultyControl);
        }
		facultyControl.setVisibility(View.VISIBLE);
		this.attachPresenter(new BasePresenter());
   	    getPresenter().addSubPresenter(facultyControl.getPresenter());
	}

}
