package com.teltano.loochadroid.player.view;

import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.mvp.view.IView;

/**
 * A video player's view: the video, its seek bar and times, and the play states its presenter
 * moves it through.
 */
public interface VideoPlayerContract extends IView {

    enum VolumeType {
        MUTE, LOW, HIGH
    }

    void setTitleText(String title);

    void setVideoTotalTime(String total);

    void setVideoProgressTime(String progress);

    void setControllerVisible(boolean show);

    VideoView getVideoView();

    SeekBar getVideoSeekbar();

    SeekBar getVolumeSeekbar();

    void showPlayingState();

    void showPausedState();

    void onPlayComplete();

    void setSeekbarSecondaryProgress(int progress);

    void setSeekbarProgress(int progress);

    void showStoppedState();

    void onPlayError();

    void setVolumnType(VolumeType type);

    void setRate(String rate);

    boolean hasVolumeControl();
}
