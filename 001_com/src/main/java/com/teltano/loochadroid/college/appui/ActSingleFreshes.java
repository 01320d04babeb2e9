package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;

/**
 * The waterfall view's presenter becomes a child of the activity presenter, so the activity
 * presenter must be attached first.
 */
public class ActSingleFreshes extends ActSlidingBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WaterFallView waterFallView = new WaterFallView(this);
        setTitle(R.string.fresh_things);
        setBody(waterFallView);
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(waterFallView.getPresenter());
        // Loading starts only after the child presenter is bound.
        waterFallView.startRefresh();
    }
}
