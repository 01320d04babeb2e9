/*
 * Voice clip player that shows playback with an animated indicator instead of icons; both the play
 * and pause icon resources are transparent. showPlaying sets an AnimationDrawable as the
 * background of playIndicator and starts it. showStopped puts back a static image and stops the
 * animation. The delete button stops playback through the presenter and then tells the optional
 * DeleteListener; other clicks go to AudioPlayerView.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.R;

/**
 * PK音频的播放器
 *
 */
public class PkAudioPlayerView extends AudioPlayerView {
	private ImageView deleteButton;
	private DeleteListener deleteListener;
	private View frameView;

	public void setOnDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public PkAudioPlayerView(Context context) {
		super(context);
	}

    public PkAudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PkAudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(Context context, AttributeSet attrs) {
		super.init(context,attrs);
		deleteButton = (ImageView) findViewById(R.id.id_voice_delete);
		frameView = findViewById(R.id.id_music_group_frame);
		deleteButton.setOnClickListener(this);
		audioName.setTextColor(getContext().getResources().getColor(R.color.bg_bet_button_text));
	}

	/**
	 * frameView is looked up in init, so calling this before init runs hits a null view.
	 */
	public void setFramePadding(int p){
		frameView.setPadding(p,p,p,p);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.layout_player_for_audio;
	}

	@Override
	public int getPlayIconRes() {
		return R.drawable.transparent;
	}

	private AnimationDrawable animation;
	@Override
	public void showPlaying() {
		super.showPlaying();
		playIndicator.setBackgroundResource(R.drawable.anim_audio_play);
		// The drawable is kept so showStopped can stop it; a repeat call to showPlaying replaces
		// it with the new background's animation.
		animation = (AnimationDrawable) playIndicator.getBackground();
		animation.start();
	}

	@Override
	public int getPauseIconRes() {
		return R.drawable.transparent;
	}

	@Override
	public void showStopped() {
		super.showStopped();
		playIndicator.setBackgroundResource(R.drawable.ic_audio_player_1);
		// Null when showPlaying never ran or the animation has already been stopped, so a repeated
		// stop does nothing more.
		if(animation!=null){
			animation.stop();
			animation = null;
		}
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==R.id.id_voice_delete ){
			// Playback is stopped before the listener runs, so removing this view from the
			// listener leaves no voice clip playing.
			getPresenter().stopPlayback();
			if( deleteListener!=null ){
				deleteListener.onDelete();
			}
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void setProgressText(String p) {
		if( playTips!=null ){
			playTips.setText(p);
		}
	}

}
