package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.loochadroid.model.server.RecommendUser;

public interface IVrDetailView extends IViewDataLoading {
    void onRetry();
    void showRecommendView(RecommendUser recommendUser);
    void showVideo(String model, VrVideoView.Options options);
}
