/*
 * Hands every video player screen change, with its orientation, to
 * ActFirstLoverGallery.handleOrientation, keeping the activity as long as the listener is held.
 */
package com.teltano.loochadroid.campuscloud.appui;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class FirstLoverGalleryPlayerCallback implements NiceVideoPlayer.ScreenChangeListener {

    private final ActFirstLoverGallery activity;

    private FirstLoverGalleryPlayerCallback(ActFirstLoverGallery activity) {
        this.activity = activity;
    }

    /**
     * Only way to build the listener, since the constructor is private; each call yields a new
     * instance.
     */
    public static NiceVideoPlayer.ScreenChangeListener create(ActFirstLoverGallery activity) {
        return new FirstLoverGalleryPlayerCallback(activity);
    }

    @Override
    public void onScreenChanged(int orientation) {
        this.activity.handleOrientation(orientation);
    }
}
