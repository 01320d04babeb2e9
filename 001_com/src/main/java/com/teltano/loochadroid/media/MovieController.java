package com.teltano.loochadroid.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video in a VideoView added to the root view, with the platform's media controls. A
 * pause keeps the position, and the next resume goes on from there.
 */
public abstract class MovieController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final VideoView videoView;
    private int resumePosition = -1;

    public MovieController(View rootView, Context context, Uri videoUri) {
        videoView = new VideoView(context);
        ((ViewGroup) rootView).addView(videoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setMediaController(new MediaController(context));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(videoUri);
        videoView.start();
    }

    public void onCompletion() {
        videoView.stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    /**
     * An error ends the playback as its completion does.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onCompletion();
        return true;
    }

    public void onPause() {
        resumePosition = videoView.getCurrentPosition();
        videoView.suspend();
    }

    public void onResume() {
        if (resumePosition >= 0) {
            videoView.seekTo(resumePosition);
            videoView.resume();
            resumePosition = -1;
        }
    }
}
