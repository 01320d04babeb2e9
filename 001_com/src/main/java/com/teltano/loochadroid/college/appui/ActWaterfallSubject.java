/*
 * Shows a waterfall list of hot content, titled from the "title" intent extra when present, or
 * else from R.string.hotest. A WaterFallView is the body, and its presenter is a sub-presenter of
 * a plain BasePresenter. Video playback and decoding follow the lifecycle: they resume in
 * onResume, pause in onPause, and playback stops in onDestroy.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

/**
 * Description: 热点
 */
public class ActWaterfallSubject extends ActSlidingBase {
    private WaterFallView waterFallView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("title")){
            setTitleText(getIntent().getStringExtra("title"));
        }else {
            setTitleResource(R.string.hotest);
        }

        waterFallView = new WaterFallView(this);
        waterFallView.setWaterFallClickType(1);
        setBody(waterFallView);
        // The BasePresenter is attached first, so getPresenter() on the next line returns it for
        // adding the waterfall's sub-presenter.
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(waterFallView.getPresenter());

    }

    @Override
    protected void refreshCurrentPage() {
        // A page refresh is handed to the waterfall view.
        waterFallView.startRefresh();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Playback and decoding resume together, mirroring onPause, so both follow the activity's
        // foreground state.
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the manager is stopped at destroy; decoder tasks were already paused in onPause.
        MicroVideoManager.getInstance().stop();
    }
}
