/*
 * Audio player bar that reuses AudioPlayerView with its own layout and play and pause icons, and
 * hides the info area from construction on. It also writes progress text straight into playTips
 * and scales durations before passing them to the parent.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;

/**
 * 功能描述: 声音的播放栏
 */
public class VoicePlayerView extends AudioPlayerView {

    public VoicePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public VoicePlayerView(Context context, AttributeSet attrs){
        super(context, attrs);
        initDefaults();
    }

    public VoicePlayerView(Context context) {
        super(context);
        initDefaults();
    }

    private void initDefaults() {
        setInfoVisible(false);
    }

    @Override
    public int getLayoutResource(){
        return R.layout.layout_voice_player;
    }

    @Override
    public int getPlayIconRes() {
        return R.drawable.ic_new_audio_player_play;
    }

    @Override
    public int getPauseIconRes() {
        return R.drawable.ic_new_audio_player_pause;
    }

    @Override
    public void setProgressText(String result) {
        // Skipped when playTips is null.
        if (playTips != null) {
            playTips.setText(result);
        }
    }

    @Override
    public void setDuration(long duration) {
        // Multiplies by 1000, so a duration of 5 reaches the parent as 5000.
        super.setDuration(duration * 1000);
    }
}
