/*
 * View contract that adds a VR video load call, with options, to data-loading views.
 */
package com.teltano.loochadroid.vr;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.mvp.view.IViewDataLoading;

public interface VrVideoLoadingView extends IViewDataLoading {
    public void loadVideo(String videoUrl, VrVideoView.Options videoOptions);
}
