package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.MainActivitiesView;
import com.teltano.loochadroid.college.mvp.view.IActivitiesView;
import com.teltano.loochadroid.college.mvp.presenter.Presenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.ActivitiesPresenterImpl;

@ActivityConfig(needLogin = true)
public class ActActivities extends ActSlidingBase<Presenter<IActivitiesView>> implements IActivitiesView {

    MainActivitiesView activitiesView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The body view is created before setBody so the child presenter exists when it is
        // attached below.
        activitiesView = new MainActivitiesView(this);
        setBody(activitiesView);
        attachPresenter(new ActivitiesPresenterImpl());
        // Must follow attachPresenter, because the body view's presenter is attached as a child of
        // the presenter set on the line above.
        getPresenter().attachChildPresenter(activitiesView.getPresenter());
        setTitleRes(R.string.actvitiy);
    }
}
