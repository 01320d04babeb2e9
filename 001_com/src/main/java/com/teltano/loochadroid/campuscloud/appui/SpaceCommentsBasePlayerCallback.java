/*
 * Passes each video player screen change, with its orientation, to
 * ActSpaceCommentsBase.updateSensorListening, keeping the activity as long as the listener is
 * held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class SpaceCommentsBasePlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActSpaceCommentsBase activity;

    private SpaceCommentsBasePlayerCallback(ActSpaceCommentsBase activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so listeners come only from here, one new instance per call.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActSpaceCommentsBase activity) {
        return new SpaceCommentsBasePlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
