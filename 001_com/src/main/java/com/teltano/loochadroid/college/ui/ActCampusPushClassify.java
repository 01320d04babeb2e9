/*
 * Titled screen whose body is a CampusPushClassifyControl. The control's presenter is added as a
 * sub-presenter of a new BasePresenter.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.ui.controls.CampusPushClassifyControl;

public class ActCampusPushClassify extends ActSlidingBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.world_things);
        CampusPushClassifyControl control = new CampusPushClassifyControl(this);
        // Here the body is set before initViews, the reverse of the order used on the other
        // screens.
        setBody(control);
        control.initViews(this);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(control.getPresenter());
    }
}
