/*
 * Hosts a CampusSchoolSelectView as the screen body and adds that view's own presenter as a
 * sub-presenter of a plain BasePresenter owned by the activity.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.view.CampusSchoolSelectView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCampusSchoolSelectNew extends ActSlidingBase{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHomeEnabled(true);
        CampusSchoolSelectView view = new CampusSchoolSelectView(this);
        setBody(view);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(view.getPresenter());
    }
}
