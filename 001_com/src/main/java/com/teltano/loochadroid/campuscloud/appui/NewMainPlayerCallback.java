package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class NewMainPlayerCallback implements NiceVideoPlayer.d {

    private final ActNewMain activity;

    private NewMainPlayerCallback(ActNewMain activity) {
        this.activity = activity;
    }

    public static NiceVideoPlayer.d create(ActNewMain activity) {
        return new NewMainPlayerCallback(activity);
    }

    @Override
    public void a(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
