/*
 * Sends each video player screen change, with its orientation, to
 * ActHomeGroupMessageDetail.toggleSensor, keeping the activity as long as the listener is held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class HomeGroupMessageDetailPlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActHomeGroupMessageDetail activity;

    private HomeGroupMessageDetailPlayerCallback(ActHomeGroupMessageDetail activity) {
        this.activity = activity;
    }

    /**
     * The private constructor makes this factory the only way to create the listener; each call
     * returns a new one.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActHomeGroupMessageDetail activity) {
        return new HomeGroupMessageDetailPlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.toggleSensor(orientation);
    }
}
