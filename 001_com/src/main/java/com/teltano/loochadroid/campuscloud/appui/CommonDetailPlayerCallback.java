/*
 * Relays the video player's screen-change orientation to ActCommonDetail.setSensorListening,
 * holding the activity as long as the listener is held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class CommonDetailPlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActCommonDetail activity;

    private CommonDetailPlayerCallback(ActCommonDetail activity) {
        this.activity = activity;
    }

    /**
     * The private constructor leaves this factory as the only way to create one; each call returns
     * a new listener.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActCommonDetail activity) {
        return new CommonDetailPlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.setSensorListening(orientation);
    }
}
