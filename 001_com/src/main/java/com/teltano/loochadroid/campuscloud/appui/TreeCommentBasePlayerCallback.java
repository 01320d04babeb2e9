/*
 * Relays each video player screen change, with its orientation, to
 * ActTreeCommentBase.updateSensorListening, holding the activity as long as the listener is held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class TreeCommentBasePlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActTreeCommentBase activity;

    private TreeCommentBasePlayerCallback(ActTreeCommentBase activity) {
        this.activity = activity;
    }

    /**
     * Only way to build the listener, since the constructor is private; every call returns a new
     * instance.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActTreeCommentBase activity) {
        return new TreeCommentBasePlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.updateSensorListening(orientation);
    }
}
