/*
 * Audio player view for a music clip, with its own layout, play/pause icons and a delete button.
 * The delete button and every other control share one onClick: a delete stops playback through the
 * presenter and then notifies the optional DeleteListener, while all other clicks go to
 * AudioPlayerView.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.R;

/**
 * PK音乐的播放器
 *
 */
public class PKMusicPlayerView extends AudioPlayerView {
	private ImageView deleteButton;
	private DeleteListener deleteListener;

	public void setOnDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public PKMusicPlayerView(Context context) {
		super(context);
	}

    public PKMusicPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PKMusicPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);
		deleteButton = (ImageView) findViewById(R.id.id_delete_music);
		deleteButton.setOnClickListener(this);
		audioName.setTextColor(getContext().getResources().getColor(R.color.bg_bet_button_text));
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==R.id.id_delete_music ){
			// Playback is stopped before the listener runs, so a listener that removes this view
			// leaves no audio still playing.
			getPresenter().stopPlayback();
			if( deleteListener!=null ){
				deleteListener.onDelete();
			}
		}else{
			super.onClick(v);
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.layout_player_for_music;
	}

	@Override
	public int getPlayIconRes() {
		return R.drawable.bg_pkeditor_player_play;
	}

	@Override
	public int getPauseIconRes() {
		return R.drawable.bg_pkeditor_player_pause;
	}

	@Override
	public void setProgressText(String p) {
		// Skips the update when the layout has no playTips view, instead of throwing.
		if( playTips!=null ){
			playTips.setText(p);
		}
	}

}
