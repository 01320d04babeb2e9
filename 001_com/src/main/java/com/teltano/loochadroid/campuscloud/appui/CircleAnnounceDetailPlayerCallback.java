/*
 * Forwards each video player screen change to ActCircleAnnounceDetail.updateSensorListening with
 * the orientation unchanged, holding the activity as long as the listener lives.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class CircleAnnounceDetailPlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActCircleAnnounceDetail activity;

    private CircleAnnounceDetailPlayerCallback(ActCircleAnnounceDetail activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this is the only way to build one; each call returns a new
     * listener.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActCircleAnnounceDetail activity) {
        return new CircleAnnounceDetailPlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
