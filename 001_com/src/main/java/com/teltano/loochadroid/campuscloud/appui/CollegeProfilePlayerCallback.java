package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class CollegeProfilePlayerCallback implements NiceVideoPlayer.d {

    private final ActCollegeProfile activity;

    private CollegeProfilePlayerCallback(ActCollegeProfile activity) {
        this.activity = activity;
    }

    public static NiceVideoPlayer.d create(ActCollegeProfile activity) {
        return new CollegeProfilePlayerCallback(activity);
    }

    @Override
    public void a(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
