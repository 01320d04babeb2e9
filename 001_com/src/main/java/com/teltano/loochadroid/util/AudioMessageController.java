/*
 * Binds a chat message's audio attachment into a lazily inflated ViewStub area of a row view. bind
 * inflates the stub on first use, shows the audio area, picks one of two player widgets depending
 * on whether a source file string is present, and hands the SyncFile to that player's presenter.
 * The visibility helpers act only on views already inflated and do nothing before that. The click
 * handler launches a video player for the stored URL and reports a missing handler app with a
 * toast.
 */
package com.teltano.loochadroid.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

public class AudioMessageController implements View.OnClickListener{
	private View rootView;
	private View audioView;
	private AudioPlayerView audioPlayer;
	private VoicePlayerView voicePlayer;
	private View secondaryView;
	private String videoUrl;
	private SyncFile syncFile;

	private Context context;

	private MessageItemHolder.MusicStyle stateHolder = new MessageItemHolder.MusicStyle(true);

	public AudioMessageController(Context context, View rootView) {
		this.rootView = rootView;
		this.context = context;
	}

	public void setRootVisible(boolean visible){
		rootView.setVisibility(visible?View.VISIBLE:View.GONE);
	}


	public void setAudioVisible(boolean visibility) {
		if (audioView != null) {
			audioView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
		if (secondaryView != null) {
			secondaryView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}

	private boolean loaded = false;

	/**
	 * Guarded by audioView being null because a ViewStub removes itself from the hierarchy once
	 * inflated, so a second lookup and inflate would not find it; the layout resource has to be
	 * set before inflate() is called.
	 */
	private void ensureViewInflated() {

		if (this.audioView == null) {
			((ViewStub) this.rootView.findViewById(R.id.id_schoolmate_audio))
					.setLayoutResource(R.layout.layout_schoolmate_audio);
			this.audioView = ((ViewStub) this.rootView.findViewById(R.id.id_schoolmate_audio)).inflate();

			this.audioPlayer = (AudioPlayerView) this.audioView.findViewById(R.id.id_light_player);
			this.voicePlayer = (VoicePlayerView) this.audioView.findViewById(R.id.id_voice_orgin);
		}

	}

	/**
	 * Hides every inflated area except the given one; passing null hides them all.
	 */
	private void showOnlyView(View view) {
		if (this.audioView != null) {
			this.audioView.setVisibility(view == this.audioView ? View.VISIBLE
					: View.GONE);
		}
		if (this.secondaryView != null) {
			this.secondaryView.setVisibility(view == this.secondaryView ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Only syncFile decides whether anything is shown: when it is null the inflated audio area is
	 * hidden again. Both players are hidden first so a reused row never keeps the player left over
	 * from an earlier bind.
	 */
	public void bind(final String sourceFile,final String duration,final MusicService.State state,final MusicService.Locale language, final CacheFile cacheFile, final SyncFile syncFile) {
		setRootVisible(true);
		ensureViewInflated();
		showOnlyView(audioView);
		this.syncFile = syncFile;
		this.audioPlayer.setVisibility(View.GONE);
		this.voicePlayer.setVisibility(View.GONE);
		if (this.syncFile != null) {
			// A non-empty sourceFile selects the AudioPlayerView with the duration as parsed; an
			// empty one selects the VoicePlayerView, divides the duration by 1000 (for example
			// "5000" becomes 5) and overwrites the caller's syncFile.type with "6". Either
			// presenter is keyed as "uuid" plus the file id, so id 42 gives "uuid42".
			if(!TextUtils.isEmpty(sourceFile)){
				this.audioPlayer.setVisibility(View.VISIBLE);
				this.audioPlayer.setDuration(ConvertUtil.stringToLong(duration));
				this.audioPlayer.setPlayerUUID("uuid" + this.syncFile.getId());
				this.audioPlayer.getPresenter().bindFile(this.syncFile.getId(), this.syncFile);
				this.audioPlayer.getPresenter().onStart();
			}else {
				this.voicePlayer.setVisibility(View.VISIBLE);
				this.syncFile.type = String.valueOf(6);
				this.voicePlayer.setDuration(ConvertUtil.stringToLong(duration) / 1000);
				this.voicePlayer.setPlayerUUID("uuid" + this.syncFile.getId());
				this.voicePlayer.getPresenter().bindFile(this.syncFile.getId(), this.syncFile);
				this.voicePlayer.getPresenter().onStart();
			}

		} else {
			if(this.audioView != null){
				this.audioView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_thumb_group:
		case com.teltano.loochadroid.R.id.id_video_play:
			if(!TextUtils.isEmpty(this.videoUrl)){
				try {
					GalleryLauncher.playVideo(context, Uri.parse(this.videoUrl), this.videoUrl, false);
				} catch (ActivityNotFoundException ex) {
					ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.R.string.video_err),Toast.LENGTH_SHORT,1);
				}
			}
			break;
		}
	}
}
