/*
 * Opens a school picker whose body is a SchoolControl set up from the intent's title, school type,
 * province and city. The control is built once and placed as the body. Its presenter is then
 * registered as a sub-presenter of the page's BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.SchoolControl;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

@ActivityConfig(needLogin = false)
public class ActCampusSchoolSelect extends ActSlidingBase {
    
    private String title;
    private int schoolType;
    private String province;
    private String city;
    
    private SchoolControl schoolControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent!=null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
        if(CommonTextUtils.isBlank(title)) {
            setTitleResource(R.string.campus_search_school);
        }else {
            setTitleText(title);
        }
        if(intent!=null) {
            // Without a "type" extra the school type defaults to 5, and province and city stay
            // null when absent. These values must be read before createSchoolControl, which passes
            // them to setup.
            schoolType = intent.getIntExtra("type", 5);
            province = intent.getStringExtra("province");
            city = intent.getStringExtra("city");
        }
        if(schoolControl==null) {
            schoolControl = createSchoolControl();
            this.setBody(schoolControl);
        }
        schoolControl.setVisibility(View.VISIBLE);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(schoolControl.getPresenter());
    }
    
    /**
     * Subclasses can override this to supply a differently set-up control. It reads schoolType,
     * province and city, so it must only run after onCreate has read them.
     */
    protected SchoolControl createSchoolControl() {
        SchoolControl schoolControl = new SchoolControl(this);
        schoolControl.setup(this,schoolType,province,city);
        return schoolControl;
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{R.anim.anim_activity_left_flip_in,R.anim.anim_activity_right_flip_out};
    }
}
