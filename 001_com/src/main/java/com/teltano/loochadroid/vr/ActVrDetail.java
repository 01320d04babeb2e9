/*
 * Hosts VR video playback: the layout's VrVideoEyeView supplies the GvrView that GvrActivity
 * renders with, and a VrVideoPresenter2 gets this activity as its view and starts playback. The
 * presenter drives the screen back through loadVideo, which just forwards to the eye view. The
 * loading, empty-data and recommendation callbacks do nothing. Lifecycle events go on to the eye
 * view, and each status change it reports asks the presenter to start playback again.
 */
package com.teltano.loochadroid.vr;

import android.os.Bundle;
import android.view.View;

import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.mvp.presenter.IPresenter;

public class ActVrDetail extends GvrActivity implements VrVideoLoadingView {

    private VrVideoEyeView eyeView;
    private VrVideoPresenter2 presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_vr_detail);
        // initView must run before initPresenter and initStatusListener, because loadVideo and the
        // listener registration both dereference eyeView.
        initView();
        initPresenter();
        initStatusListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    public void initView() {
        eyeView = (VrVideoEyeView) findViewById(R.id.vvev);
        // The eye view's GvrView is switched to a software layer and then handed to GvrActivity as
        // its rendering view.
        eyeView.getGvrView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setGvrView(eyeView.getGvrView());
    }

    public void initPresenter() {
        presenter = new VrVideoPresenter2(this, this);
        presenter.startPlayback();
    }

    public void initStatusListener() {
        eyeView.setOnStatusListener(new VrVideoEyeView.OnStatusListener() {
            @Override
            public void onStatusChanged() {
                // Each status change calls startPlayback again, so playback can restart more than
                // once in one activity.
                presenter.startPlayback();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        eyeView.pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        eyeView.resumeVideo();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        eyeView.release();
        super.onDestroy();
    }

    @Override
    public void onCardboardTrigger() {
        // Trigger input from the viewer only toggles the eye view's controls.
        eyeView.toggleControls();
    }

    @Override
    public void loadVideo(String path, VrVideoView.Options options) {
        eyeView.loadVideo(path, options);
    }

    @Override
    public void showDataLoading(String msg) {

    }

    @Override
    public void showNoData(String msg) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    public void showRecommendView(RecommendUser users) {

    }

    @Override
    public boolean isShowRecommend() {
        return false;
    }

    @Override
    public IPresenter getPresenter() {
        return presenter;
    }
}
