/*
 * Login-gated screen that shows the activities list by placing a MainActivitiesView in the
 * sliding-base body. The activity's own presenter is attached after the body is set, then takes
 * the view's presenter as a sub-presenter, so the view must exist before that call.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.MainActivitiesView;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivitiesPresenterImpl;

@ActivityConfig(needLogin = true)
public class ActActivities extends ActSlidingBase<ActivitiesPresenter<ActivitiesView>> implements ActivitiesView {

    MainActivitiesView activitiesView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activitiesView = new MainActivitiesView(this);
        setBody(activitiesView);
        attachPresenter(new ActivitiesPresenterImpl());
        getPresenter().addSubPresenter(activitiesView.getPresenter());
        setTitleResource(R.string.actvitiy);
    }
}
