/*
 * Shows a waterfall view as the page body. The title comes from the intent's "title" extra, or a
 * default string when that extra is missing or empty. The view's presenter is added as a
 * sub-presenter, and refreshCurrentPage reloads the view.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.college.appui.view.WaterFallActivity;

public class ActCampusMyUniversityNewUserGuide extends ActSlidingBase {

    private WaterFallActivity waterFallView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is read before super.onCreate, and it stays null when there is no intent.
        String title = null;
        Intent intent = getIntent();
        if(intent != null){
            title = intent.getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            setTitle(getString(R.string.new_user_student_guide));
        } else {
            setTitle(title);
        }
        // Created here. refreshCurrentPage uses this field, so it depends on onCreate having set
        // it.
        waterFallView = new WaterFallActivity(this);
        setBody(waterFallView);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(waterFallView.getPresenter());
    }

    @Override
    protected void refreshCurrentPage() {
        waterFallView.reload();
    }
}
