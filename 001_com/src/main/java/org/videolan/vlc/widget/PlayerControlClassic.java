package org.videolan.vlc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.videolan.vlc.interfaces.IPlayerControl;

/**
 * The classic control bar: back, play/pause and forward buttons. Subclasses may turn the seek
 * buttons off with enableForwardAndBack.
 */
public class PlayerControlClassic extends LinearLayout implements IPlayerControl {

    /** How far the seek buttons jump, in milliseconds. */
    public static final int SEEK_STEP = 10000;

    private final ImageButton backward;
    private final ImageButton playPause;
    private final ImageButton forward;
    private OnPlayerControlListener listener;

    public PlayerControlClassic(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        backward = button(context, android.R.drawable.ic_media_rew);
        playPause = button(context, android.R.drawable.ic_media_play);
        forward = button(context, android.R.drawable.ic_media_ff);
        // the play button is the player_control that CampusVideoPlayerWidget sizes on rotation
        playPause.setId(com.teltano.loochadroid.R.id.player_control);
        backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeek(-SEEK_STEP);
                }
            }
        });
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayPause();
                }
            }
        });
        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeek(SEEK_STEP);
                }
            }
        });
        boolean seek = enableForwardAndBack();
        backward.setVisibility(seek ? VISIBLE : GONE);
        forward.setVisibility(seek ? VISIBLE : GONE);
    }

    private ImageButton button(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackgroundColor(0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Whether the seek buttons show; called once, from the constructor. */
    protected boolean enableForwardAndBack() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setState(boolean playing) {
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void setOnPlayerControlListener(OnPlayerControlListener listener) {
        this.listener = listener;
    }
}
