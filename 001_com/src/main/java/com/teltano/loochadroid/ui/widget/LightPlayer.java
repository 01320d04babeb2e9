/*
 * An inline video player view that shows a thumbnail with a play icon and adds a
 * SimpleVideoPlayerView beneath its other children when play is first tapped. Over it sits a
 * control strip with a seek bar, elapsed and total time, and pause and full-screen buttons. The
 * player reports start, pause, stop, completion and progress back through the listener callbacks
 * here, which toggle the play icon and the strip. The strip hides three seconds after it appears
 * through a Handler message, postponed while a touch is down on it. A static list shared by every
 * instance makes a play tap pause other players, and an EventBus string event pauses this one.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.LogUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightPlayer extends FrameLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		SimpleVideoPlayerView.ProgressCallback, VideoStatusListener {

	ImageView playIcon, pauseButton, zoomButton;
	SeekBar seekBar;
	TextView progressText, durationText;
	SimpleVideoPlayerView videoPlayer;
	SimpleLoadableImageView thumbImage;
	View hideLayout;
	/**
	 * Set by touchListener: true from ACTION_DOWN until the next event of any other kind;
	 * hideControls reads it to postpone hiding.
	 */
	boolean touching = false;

	public LightPlayer(Context context) {
		super(context);
		initViews(context);
	}
	public LightPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public LightPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	/**
	 * What code of the delayed message that hides the control strip, used both to send and to
	 * remove it.
	 */
	final int hideMessageWhat = 10;
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_light_player, this);
		// The player view is created here but only added to this layout on the first tap of the
		// play icon.
		videoPlayer = new SimpleVideoPlayerView(getContext(), new int[] { 702, 394 });
		playIcon = (ImageView) findViewById(R.id.id_play_icon);
		playIcon.setOnClickListener(this);
		hideLayout = findViewById(R.id.id_hide_layout);
		seekBar = (SeekBar) findViewById(R.id.id_lv_seeker);
		seekBar.setOnSeekBarChangeListener(this);
		progressText = (TextView) findViewById(R.id.id_lv_progress);
		progressText.setText(DateUtil.formatHhMmSs(0L));
		durationText = (TextView) findViewById(R.id.id_lv_duration);
		durationText.setText(DateUtil.formatHhMmSs(0L));
		pauseButton = (ImageView) findViewById(R.id.id_lv_pause);
		pauseButton.setOnClickListener(this);
		zoomButton = (ImageView) findViewById(R.id.id_lv_zoom);
		zoomButton.setOnClickListener(this);
		videoPlayer.setStatusChangeListener(this);
		videoPlayer.setProgressCallback(this);
		videoPlayer.setOnClickListener(this);
		hideLayout.setVisibility(View.INVISIBLE);
		hideLayout.setOnTouchListener(touchListener);
		// If registration fails, the error is ignored; onAttachedToWindow registers again.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		thumbImage = (SimpleLoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_image);
		thumbImage.setOnClickListener(this);
	}
	/**
	 * Clearing any further queued hide messages before hiding keeps the exit animation from
	 * running twice for one timeout.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case hideMessageWhat:
				removeMessages(hideMessageWhat);
				hideControls();
				break;

			default:
				break;
			}
		}
	};
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching=true;
				break;
	
			default:
				touching=false;
				break;
			}
			// Returning false leaves the event unconsumed, so the view's normal touch handling
			// still runs.
			return false;
		}
	};
	private void hideControls() {
		if (hideLayout.getVisibility() == View.VISIBLE) {
			if (touching) {
				// keep the controls while the user is touching them
				handler.sendEmptyMessageDelayed(hideMessageWhat, 3000l);
			} else {
				// The strip is only set INVISIBLE when the exit animation ends, so it stays shown
				// while sliding out.
				Animation animation = AnimationUtils.loadAnimation(getContext(), com.teltano.loochadroid.vr.R.anim.anim_exit_from_bottom);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						hideLayout.setVisibility(View.INVISIBLE);
					}
				});
				hideLayout.startAnimation(animation);
			}
		}
	}
	private void showControls() {
		// Controls only appear while the play icon is hidden, that is during playback; any pending
		// hide is dropped and a fresh three-second timer started.
		if (playIcon.getVisibility() != View.VISIBLE) {
			hideLayout.setVisibility(View.VISIBLE);
			hideLayout.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getContext(), com.teltano.loochadroid.vr.R.anim.anim_enter_from_bottom);
			hideLayout.startAnimation(animation);
			handler.removeMessages(hideMessageWhat);
			handler.sendEmptyMessageDelayed(hideMessageWhat, 3000l);
		}
	}
	/**
	 * Pausing first drops the loaded video through pauseVideo, so the next tap on play loads the
	 * new source instead of resuming the old one.
	 */
	public void setVideo(String image, Uri source) {
		pauseVideo();
		videoPlayer.setThumbPath(image);
		thumbImage.load(image);
		videoPlayer.videoUri = source;
	}
	public void pauseVideo() {
		if (videoPlayer != null) {
			videoPlayer.pause(true);
			// Clearing loadedVideo makes onClick take the network-load path on the next play.
			videoPlayer.loadedVideo = null;
		}
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_lv_pause) {
			videoPlayer.pause(true);
		} else if (view.getId() == R.id.id_play_icon) {
			LogUtils.debug("LightPlayer", new Object[]{"source:" + videoPlayer.videoUri});
			thumbImage.setVisibility(View.INVISIBLE);
			// only one player plays at a time
			for (SimpleVideoPlayerView player : playingPlayers) {
				if (player != null) {
					player.pause(true);
				}
			}
			if (indexOfChild(videoPlayer) < 0) {
				// Added at index 0 so the video sits under the thumbnail, icon and control strip,
				// which are drawn after it.
				addView(videoPlayer, 0);
			}
			// With nothing loaded, the stored URI is loaded from the network; otherwise playback
			// resumes. A null URI leaves nothing to start.
			if (videoPlayer.loadedVideo == null) {
				if (videoPlayer.videoUri != null) {
					videoPlayer.setVideoUrlByNetwork(videoPlayer.videoUri);
				}
			} else {
				videoPlayer.play();
			}
			// Afterwards the shared list holds this instance's player alone.
			playingPlayers.clear();
			playingPlayers.add(videoPlayer);
		} else if (view.getId() == R.id.id_lv_zoom) {
			videoPlayer.pause(true);
			if (videoPlayer.videoUri != null) {
				Intent intent = new Intent(getContext(), ActVideoPlayer.class);
				// Android requires a new task when an activity is started from a context that is
				// not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(videoPlayer.videoUri, "video/*");
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		} else {
			// Reached by taps on the video surface and the thumbnail, which also use this
			// listener.
			showControls();
		}
	}
	@Override
	public void onStart() {
		playIcon.setVisibility(View.INVISIBLE);
		hideLayout.setVisibility(View.VISIBLE);
		// Schedules the first hide after playback starts; showControls reschedules later ones.
		handler.sendEmptyMessageDelayed(hideMessageWhat, 3000l);
	}
	@Override
	public void onStop() {
		playIcon.setVisibility(View.VISIBLE);
		hideLayout.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onCompleted(int duration) {
		playIcon.setVisibility(View.VISIBLE);
		durationText.setText(DateUtil.formatHhMmSs(duration));
		// Calls play again right after completion, with the play icon already shown.
		videoPlayer.play();
	}
	@Override
	public void onPause() {
		playIcon.setVisibility(View.VISIBLE);
		hideLayout.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onProgress(int progress, int duration) {
		// Converts to a 0–100 percent for the bar: 30000 of 120000 gives 25, and a zero or
		// negative duration leaves 0.
		int percent = 0;
		if (duration > 0) {
			percent = (int) (progress * 100f / duration);
		}
		seekBar.setProgress(percent);
		progressText.setText(DateUtil.formatHhMmSs(progress));
	}
	public void setPlayIcon(int iconResource) {
		playIcon.setImageResource(iconResource);
		// The wrapped player's own icon is made transparent so only this view's icon shows.
		videoPlayer.setPlayIcon(com.teltano.loochadroid.vr.R.drawable.transparent);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The check keeps a second registration from failing when the constructor already
		// registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		// Detaching also drops this player from the shared list, so later play taps on other
		// instances no longer pause it.
		playingPlayers.remove(videoPlayer);
		super.onDetachedFromWindow();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String action) {
		// Any string posted on the default bus with this value pauses this player.
		if (TextUtils.equals(action, "_action_reset_player_onpause")) {
			videoPlayer.pause(true);
		}
	}
	/**
	 * Shared by all instances; after a play tap it holds only the player that tap started.
	 */
	static List<SimpleVideoPlayerView> playingPlayers = new ArrayList<SimpleVideoPlayerView>(10);
	@Override
	public void onProgressChanged(SeekBar bar, int progress,
			boolean fromUser) {
		// Only user drags seek, so progress updates from onProgress do not; the bar's 0–100 value
		// is passed to seekTo unchanged.
		if (fromUser) {
			videoPlayer.seekTo(progress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
