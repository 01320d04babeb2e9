package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.loochadroid.player.presenter.BasePlayerPresenter;
import com.teltano.loochadroid.player.view.VideoPlayerContract;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * Plays the view's video: play and pause, the seek bar and times while it plays, and the stopped
 * state at its end or on an error. Dragging the seek bar seeks.
 */
public class VideoPlayerPresenterImpl extends BasePresenter2<VideoPlayerContract> implements BasePlayerPresenter<VideoPlayerContract>,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoPath;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            VideoView video = getView().getVideoView();
            int duration = video.getDuration();
            if (duration > 0) {
                SeekBar seekBar = getView().getVideoSeekbar();
                seekBar.setProgress((int) ((long) video.getCurrentPosition() * seekBar.getMax() / duration));
                getView().setSeekbarSecondaryProgress(video.getBufferPercentage() * seekBar.getMax() / 100);
            }
            getView().setVideoProgressTime(DateUtil.formatMediaDuration(video.getCurrentPosition()));
            if (video.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        VideoView video = getView().getVideoView();
        video.setOnPreparedListener(this);
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        getView().getVideoSeekbar().setOnSeekBarChangeListener(this);
        video.setVideoPath(path);
    }

    @Override
    public void togglePlay() {
        VideoView video = getView().getVideoView();
        if (video.isPlaying()) {
            video.pause();
            handler.removeCallbacks(progressUpdater);
            getView().showPausedState();
        } else if (videoPath != null) {
            video.start();
            getView().showPlayingState();
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        getView().setVideoTotalTime(DateUtil.formatMediaDuration(mp.getDuration()));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        getView().showStoppedState();
        getView().onPlayComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressUpdater);
        getView().showStoppedState();
        getView().onPlayError();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VideoView video = getView().getVideoView();
        if (fromUser && video.getDuration() > 0) {
            video.seekTo((int) ((long) video.getDuration() * progress / seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView().getVideoView().isPlaying()) {
            togglePlay();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        getView().getVideoView().stopPlayback();
        super.onDestroy();
    }
}
