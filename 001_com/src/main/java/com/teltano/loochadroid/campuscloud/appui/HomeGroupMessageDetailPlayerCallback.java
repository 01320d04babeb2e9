package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class HomeGroupMessageDetailPlayerCallback implements NiceVideoPlayer.d {

    private final ActHomeGroupMessageDetail activity;

    private HomeGroupMessageDetailPlayerCallback(ActHomeGroupMessageDetail activity) {
        this.activity = activity;
    }

    public static NiceVideoPlayer.d create(ActHomeGroupMessageDetail activity) {
        return new HomeGroupMessageDetailPlayerCallback(activity);
    }

    @Override
    public void a(int orientation) {
        this.activity.toggleSensor(orientation);
    }
}
