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
        // The freshes are not the home tab: the waterfall's presenter fetches them when it starts.
        // (A pull refresh started here waits for its header to scroll in; the presenter's first
        // local load, empty, completes the pull first, so that refresh never reached the server.)
        getIntent().putExtra("home", false);
    }
}
