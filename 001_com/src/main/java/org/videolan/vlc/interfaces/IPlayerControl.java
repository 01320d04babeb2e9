package org.videolan.vlc.interfaces;

import android.view.View;

/** The play/pause bar of the video player widget. */
public interface IPlayerControl {

    /** The bar's view, placed at the bottom of the player. */
    View getView();

    /** Shows the playing (true) or paused (false) state. */
    void setState(boolean playing);

    void setOnPlayerControlListener(OnPlayerControlListener listener);

    interface OnPlayerControlListener {
        void onPlayPause();

        void onSeek(int delta);
    }
}
