/*
 * Passes each video player screen change, with its orientation, to
 * ActCollegeProfile.updateSensorListening, keeping the activity for as long as the listener is
 * held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class CollegeProfilePlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActCollegeProfile activity;

    private CollegeProfilePlayerCallback(ActCollegeProfile activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way in; every call makes a new
     * instance.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActCollegeProfile activity) {
        return new CollegeProfilePlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
