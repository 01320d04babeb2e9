/*
 * Keeps one app-wide audio player that fetches a clip by url through DownloadManager3, acting as
 * its own download listener, and then plays the returned file. play starts a load, and onStart3,
 * onLoaded and onError3 move state to loading, playing or error. playWhenPrepared instead sets
 * pendingPrepare, so the next onLoaded hands the file to playFile with the caller's
 * OnPreparedListener. The url field names the clip being waited for and is compared with each
 * callback's url.
 */
package com.teltano.loochadroid.http.download;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.audio.MusicPlayer;

import java.io.File;

public class AudioPlayer extends DefaultDownloadListener<File> implements MediaPlayer.OnCompletionListener {

	private static final String TAG = AudioPlayer.class.getSimpleName();

	private static AudioPlayer instance = null;

	// 1: stopped, 2: loading, 3: error, 4: playing
	private int state = 1;

	private boolean loading = false;

	private Context context;
	private String url = null;
	private MediaPlayer.OnPreparedListener preparedListener;

	private MusicPlayer player = null;

	private String title = "";

	private String subtitle = "";
	private boolean pendingPrepare = false;

	private AudioPlayer() {
	}

	/** Told of a clip's playing state, progress and end. */
	public interface PlaybackListener {
		void onPlayStateChanged(boolean isPlaying, int id, int position);

		void onProgress(String fileId, long duration);

		void onComplete(String fileId);
	}

	public synchronized static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	public int getState() {
		// A playing state is reported as stopped once MusicPlayer reports a manual stop, and the
		// stored state is reset as well.
		if (MusicPlayer.isStoppedManually() && state == 4) {
			state = 1;
		}
		return state;
	}

	public void play(String url, Context context) {

		this.context = context.getApplicationContext();
		// Calling play again for the url that is playing stops it, so the call works as a toggle;
		// any other call drops the old player and loads the new url.
		if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(url) && TextUtils.equals(this.url, url) && player != null && player.isPlaying()) {
			stop();
		} else {
			if (player != null) {
				player.release();
				player = null;
			}
			this.url = url;
			loading = true;
			DownloadManager3.getInstance().load(url, this);
		}

	}

	public void playWhenPrepared(String url, MediaPlayer.OnPreparedListener preparedListener) {
		pendingPrepare = true;
		this.url = url;
		this.preparedListener = preparedListener;
		DownloadManager3.getInstance().load(url, this);
	}

	@Override
	public boolean onLoaded(String url, File result) {

		// pendingPrepare sends this one result to playFile and clears url, so the clip is prepared
		// but not kept as the current one.
		if (pendingPrepare) {
			pendingPrepare = false;
			this.url = null;
			// an empty url (no clip yet) is answered with no file: there is nothing to prepare
			if (result != null) {
				playFile(result.getPath(), preparedListener);
			}
		} else if (this.url.equals(url)) {
			if (result != null) {
				player = new MusicPlayer();
				player.play(result.getPath(), this);
				state = 4;
			}
		} else {
			// False tells the loader that the result was for a url the player is no longer waiting
			// for.
			return false;
		}
		return true;
	}

	@Override
	public void onError3(String url, Exception e) {
		if (!TextUtils.isEmpty(url) && TextUtils.equals(this.url, url)) {
			state = 3;
			// Besides marking the error, a toast is shown only when no SD card is mounted.
			if (!ApplicationUtil.isSdCardMounted()) {
				ApplicationUtil.showToast(context.getString(R.string.no_sdcard), 0, 1);
			}
		}
	}

	@Override
	public void onStart3(String url) {
		if (this.url.equals(url)) {
			state = 2;
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// Cancels any pending load for this listener; failures are ignored so super.finalize
			// still runs.
			DownloadManager3.getInstance().cancel(this);
		} catch (Throwable e) {

		} finally {
			super.finalize();
		}

	}

	public void stop() {
		// Without a player the state is left unchanged.
		if (player != null) {
			state = 1;
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		state = 1;
	}

	public int getCurrentPosition() {
		// -1 means no clip is loaded.
		return player == null ? -1 : player.getCurrentPosition();
	}

	public int getDuration() {
		return player == null ? -1 : player.getDuration();
	}

	public void setTitleAndSubtitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The MediaPlayer is not kept; it is released once the prepared listener has run, or when
	 * prepare fails.
	 */
	public void playFile(String path, final MediaPlayer.OnPreparedListener preparedListener) {
		MediaPlayer mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer m) {
				if (preparedListener != null) {
					preparedListener.onPrepared(m);
				}
				m.release();
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
			mp.release();
		}

	}
}
