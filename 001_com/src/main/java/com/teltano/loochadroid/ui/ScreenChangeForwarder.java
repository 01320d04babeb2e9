/*
 * Forwards each screen-mode change reported by NiceVideoPlayer to the activity's
 * toggleOrientationSensor, and holds that activity until the listener is cleared.
 */
package com.teltano.loochadroid.ui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class ScreenChangeForwarder implements NiceVideoPlayer.ScreenChangeListener {
    private final ActPlayerStandard activity;

    private ScreenChangeForwarder(ActPlayerStandard activity) {
        this.activity = activity;
    }

    public static NiceVideoPlayer.ScreenChangeListener create(ActPlayerStandard activity) {
        return new ScreenChangeForwarder(activity);
    }

    @Override
    public void onScreenChanged(int mode) {
        activity.toggleOrientationSensor(mode);
    }
}
