/*
 * A playback control bar that inflates its own layout and shows a play/pause button, a 0–100 seek
 * bar, an elapsed/total time label and expand/shrink buttons. The host pushes state in through
 * setProgress, setPlayState, setPageType, updateTime and reset. User clicks and drags go back out
 * through the one MediaControlListener. That listener must be set with setMediaControl before any
 * click or drag arrives, since onClick and the seek callbacks call it directly.
 */
package com.teltano.loochadroid.ui.view.interfacepkg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.R;

import java.util.Locale;

public class MediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView playButton;
	private SeekBar progressBar;
	private TextView timeText;
	private ImageView expandButton;
	private ImageView shrinkButton;

	/**
	 * Single receiver for all user actions; setMediaControl replaces it rather than adding
	 * another.
	 */
	private MediaControlListener mediaControl;

	public enum PlayState {
		PLAY,
		PAUSE;
	}

	public enum PageType {
		EXPAND,
		SHRINK;
	}

	public enum SeekAction {
		START,
		DOING,
		STOP;
	}

	public interface MediaControlListener {
		void onPlayPause();
		void onToggleExpand();
		void onSeek(SeekAction action, int progress);
	}

	/**
	 * Clamps both values into the bar's 0–100 range before applying them, so -5 shows as 0 and 130
	 * as 100.
	 */
	public void setProgress(int progress, int secondaryProgress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		if (secondaryProgress < 0) {
			secondaryProgress = 0;
		}
		if (secondaryProgress > 100) {
			secondaryProgress = 100;
		}
		progressBar.setProgress(progress);
		progressBar.setSecondaryProgress(secondaryProgress);
	}
	
	public void setPlayState(final PlayState state) {
		// PLAY shows the pause icon and PAUSE shows the play icon, so the button always offers the
		// opposite of the current state.
		playButton.setImageResource(state.equals(PlayState.PLAY)? R.drawable.ic_white_video_pause : R.drawable.ic_white_video_play);
	}

	public void setPageType(final PageType pageType) {
		// Exactly one of the two buttons is visible: EXPAND hides expand and shows shrink, and
		// SHRINK does the reverse.
		expandButton.setVisibility(pageType.equals(PageType.EXPAND) ? GONE : VISIBLE);
		shrinkButton.setVisibility(pageType.equals(PageType.SHRINK) ? GONE : VISIBLE);
	}

	public void updateTime(int play, int total) {
		timeText.setText(formatTimePair(play, total));
	}

	/**
	 * Returns the bar to zero, shows 00:00 against the given total and switches to the paused
	 * icon; secondary progress is left as it was.
	 */
	public void reset(int total) {
		progressBar.setProgress(0);
		updateTime(0, total);
		setPlayState(PlayState.PAUSE);
	}

	public void setMediaControl(MediaControlListener mediaControl) {
		this.mediaControl = mediaControl;
	}

	public MediaController(final Context context) {
		super(context);
		initViews(context);
	}

	public MediaController(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public MediaController(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		View.inflate(context, R.layout.layout_media_controller, this);
		playButton = (ImageView) findViewById(R.id.pause);
		progressBar = (SeekBar) findViewById(R.id.media_controller_progress);
		timeText = (TextView) findViewById(R.id.time);
		expandButton = (ImageView) findViewById(R.id.expand);
		shrinkButton = (ImageView) findViewById(R.id.shrink);
		bindListeners();
	}

	private void bindListeners() {
		progressBar.setOnSeekBarChangeListener(this);

		playButton.setOnClickListener(this);
		shrinkButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);

		// Starts in the shrunk, paused state, so the expand button and the play icon show first.
		setPageType(PageType.SHRINK);
		setPlayState(PlayState.PAUSE);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.pause) {
			mediaControl.onPlayPause();
		} else if (v.getId() == R.id.expand) {
			mediaControl.onToggleExpand();
		} else if (v.getId() == R.id.shrink) {
			mediaControl.onToggleExpand();
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only drags by the user are forwarded; calls to setProgress also fire this callback, but
		// with fromUser false.
		if (fromUser) {
			mediaControl.onSeek(SeekAction.DOING, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// Start and stop carry 0 as progress; the listener gets positions from the DOING calls in
		// between.
		mediaControl.onSeek(SeekAction.START, 0);
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		mediaControl.onSeek(SeekAction.STOP, 0);
	}

	private String formatTime(long time) {
		// Takes milliseconds: 125000 gives 2 minutes and 5 seconds, "02:05". Minutes are not
		// wrapped into hours, so one hour shows as "60:00".
		return String.format(Locale.US, "%02d:%02d", time / 60000, (time / 1000) % 60);
	}

	private String formatTimePair(int play, int total) {
		// Zero or negative times print as 00:00 instead of being formatted, giving for example
		// "00:00/02:05".
		String playTime = play > 0 ? formatTime(play) : "00:00";
		String totalTime = total > 0 ? formatTime(total) : "00:00";
		return playTime + "/" + totalTime;
	}
}
