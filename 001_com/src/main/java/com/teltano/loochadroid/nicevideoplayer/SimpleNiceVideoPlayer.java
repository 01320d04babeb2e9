package com.teltano.loochadroid.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A player for one video of a list or an advert: the standard controls over the video's cover,
 * playing when its start button is pressed. pause, resume and release follow the host screen.
 */
public class SimpleNiceVideoPlayer extends NiceVideoPlayer {

    public SimpleNiceVideoPlayer(Context context) {
        super(context);
    }

    public SimpleNiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The video's progress is kept under its id. With singlePlayer, starting this player stops the
     * one that played before.
     */
    public void setData(String id, String coverUrl, String videoUrl, boolean singlePlayer) {
        TxVideoPlayerController controller = new TxVideoPlayerController(getContext());
        com.bumptech.glide.Glide.with(getContext()).load(coverUrl)
                .asBitmap()
                .into(controller.getCoverImageView());
        setController(controller);
        setSavedProgressKey(id);
        setSinglePlayer(singlePlayer);
        setDataSource(videoUrl, null);
    }

    public void pause() {
        if (isPlaying() || isBuffering()) {
            pausePlayback();
        }
    }

    public void resume() {
        if (isPaused() || isBufferPaused()) {
            resumePlayback();
        }
    }
}
