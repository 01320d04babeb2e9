package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.io.File;

/**
 * A video in place: its cover picture with a play icon over it until it plays. The host handles
 * clicks; play, pause and stopPlay drive the player and tell the listeners. The video is set by
 * path or url and loaded on the first play; loadedVideo is what the player holds now.
 */
public class SimpleVideoPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Told how far playback is; progress and duration are in milliseconds. */
    public interface ProgressCallback {
        void onProgress(int progress, int duration);
    }

    /** Told when the video is ready and when the cover comes back, after the end or an error. */
    public interface StatusChangeListener {
        void onVideoPrepared();

        void showCover();

        void showCoverOnError();
    }

    private static final int PROGRESS_INTERVAL = 500;

    /** The video to play. */
    public Uri videoUri;
    /** The video the player holds; null until the first play, and again after stopPlay. */
    public Uri loadedVideo;

    private final VideoView videoView;
    private final LoadableImageView thumbView;
    private final ImageView playIcon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoStatusListener statusListener;
    private StatusChangeListener statusChangeListener;
    private ProgressCallback progressCallback;
    private boolean resumePlaying;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (progressCallback != null) {
                progressCallback.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
            if (videoView.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public SimpleVideoPlayerView(Context context) {
        this(context, (AttributeSet) null);
    }

    public SimpleVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbView = new LoadableImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playIcon = new ImageView(context);
        playIcon.setImageResource(android.R.drawable.ic_media_play);
        addView(playIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * A player of the given size in pixels, width then height.
     */
    public SimpleVideoPlayerView(Context context, int[] size) {
        this(context, (AttributeSet) null);
        setLayoutParams(new ViewGroup.LayoutParams(size[0], size[1]));
    }

    public void setStatusChangeListener(VideoStatusListener listener) {
        this.statusListener = listener;
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    public void setPlayIcon(int iconResource) {
        playIcon.setImageResource(iconResource);
    }

    /** The cover: a url, or a file path on the device. */
    public void setThumbPath(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            thumbView.load(path);
        } else {
            thumbView.loadFromFile(new File(path));
        }
        showCover();
    }

    /** A video file on the device, or a url. */
    public void setVideoPath(String path) {
        videoUri = TextUtils.isEmpty(path) ? null : path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    public void setVideoUrl(Uri uri) {
        videoUri = uri;
    }

    /** Loads the url into the player at once, so that play starts streaming it. */
    public void setVideoUrlByNetwork(Uri uri) {
        videoUri = uri;
        loadedVideo = uri;
        videoView.setVideoURI(uri);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void play() {
        if (loadedVideo == null) {
            if (videoUri == null) {
                return;
            }
            setVideoUrlByNetwork(videoUri);
        }
        thumbView.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        videoView.start();
        if (statusListener != null) {
            statusListener.onStart();
        }
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    public void pause() {
        pause(false);
    }

    /** Pauses where the video is; with showCover the cover comes back over it. */
    public void pause(boolean showCover) {
        resumePlaying = videoView.isPlaying();
        videoView.pause();
        handler.removeCallbacks(progressUpdate);
        playIcon.setVisibility(VISIBLE);
        if (showCover) {
            showCover();
        }
        if (statusListener != null) {
            statusListener.onPause();
        }
    }

    /** Plays on if the last pause stopped a playing video. */
    public void resume() {
        if (resumePlaying) {
            resumePlaying = false;
            play();
        }
    }

    /** Seeks to a share of the video, in percent. */
    public void seekTo(int percent) {
        int duration = videoView.getDuration();
        if (duration > 0) {
            videoView.seekTo(duration * percent / 100);
        }
    }

    /** Stops and lets go of the video; the next play loads it again. */
    public void stopPlay(boolean showCover) {
        videoView.stopPlayback();
        loadedVideo = null;
        resumePlaying = false;
        handler.removeCallbacks(progressUpdate);
        playIcon.setVisibility(VISIBLE);
        if (showCover) {
            showCover();
        }
        if (statusListener != null) {
            statusListener.onStop();
        }
    }

    public void release() {
        stopPlay(false);
        statusListener = null;
        statusChangeListener = null;
        progressCallback = null;
    }

    private void showCover() {
        thumbView.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (statusChangeListener != null) {
            statusChangeListener.onVideoPrepared();
        }
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdate);
        playIcon.setVisibility(VISIBLE);
        if (statusListener != null) {
            statusListener.onCompleted(videoView.getDuration());
        }
        if (statusChangeListener != null) {
            statusChangeListener.showCover();
        }
    }

    /** A video that fails to play is let go, and the cover shows again. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressUpdate);
        loadedVideo = null;
        playIcon.setVisibility(VISIBLE);
        thumbView.setVisibility(VISIBLE);
        if (statusChangeListener != null) {
            statusChangeListener.showCoverOnError();
        }
        return true;
    }
}
