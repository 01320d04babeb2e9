package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class CommonDetailPlayerCallback implements NiceVideoPlayer.d {

    private final ActCommonDetail activity;

    private CommonDetailPlayerCallback(ActCommonDetail activity) {
        this.activity = activity;
    }

    public static NiceVideoPlayer.d create(ActCommonDetail activity) {
        return new CommonDetailPlayerCallback(activity);
    }

    @Override
    public void a(int orientation) {
        this.activity.setSensorListening(orientation);
    }
}
