/*
 * Forwards the video player's screen-change orientation to ActNewMain.updateSensorState, holding
 * the activity for as long as the listener lives.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class NewMainPlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActNewMain activity;

    private NewMainPlayerCallback(ActNewMain activity) {
        this.activity = activity;
    }

    /**
     * With the constructor private, this is the only way to get one; each call makes a new
     * listener.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActNewMain activity) {
        return new NewMainPlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.updateSensorState(orientation);
    }
}
