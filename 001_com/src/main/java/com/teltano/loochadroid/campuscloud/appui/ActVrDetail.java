/*
 * Shows one VR video inside a Google VR activity. onCreate builds the eye view and hands its
 * GvrView to GvrActivity, then creates the presenter, which starts loading at once. A retry on the
 * eye view loads again, and the presenter delivers its result through showVideo, which plays it on
 * the eye view. Pause, resume, destroy and the Cardboard trigger are all passed on to the eye
 * view, and onDestroy closes the presenter first. The loading, no-data and recommend callbacks do
 * nothing.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.IVrDetailView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VrDetailPresenter;
import com.teltano.loochadroid.campuscloud.ui.view.VrVideoEyeView;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.mvp.presenter.IPresenter;

public class ActVrDetail extends GvrActivity implements IVrDetailView {
    private VrVideoEyeView eyeView;
    private VrDetailPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_vr_detail);
        // initView runs first so that eyeView is already set if loadVideo calls back into
        // showVideo.
        initView();
        initPresenter();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void initView() {
        eyeView = (VrVideoEyeView) findViewById(R.id.vvev);
        eyeView.getGvrView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Registering the view with GvrActivity lets the activity pass its lifecycle and trigger
        // events to it, and onCardboardTrigger relies on that.
        setGvrView(eyeView.getGvrView());
    }

    public void initPresenter() {
        // The activity is passed as both constructor arguments.
        presenter = new VrDetailPresenter(this, this);
        presenter.loadVideo();
    }

    public void initListeners() {
        eyeView.setOnStatusListener(new VrVideoEyeView.OnStatusListener() {
            @Override
            public void onRetry() {
                // A retry repeats the same load as the first one, not a partial resume.
                presenter.loadVideo();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        eyeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        eyeView.resume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is shut down before the player is released, and the superclass runs last.
        presenter.onDestroy();
        eyeView.release();
        super.onDestroy();
    }

    @Override
    public void onCardboardTrigger() {
        eyeView.handleTrigger();
    }

    @Override
    public void showVideo(String model, VrVideoView.Options options) {
        eyeView.play(model, options);
    }

    @Override
    public void showDataLoading(String message) {
    }

    @Override
    public void showNoData(String message) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    @Override
    public void showRecommendView(RecommendUser recommendUser) {
    }

    @Override
    public boolean isShowRecommend() {
        // A false here means the recommend view is never asked for.
        return false;
    }

    @Override
    public IPresenter getPresenter() {
        return presenter;
    }

}
