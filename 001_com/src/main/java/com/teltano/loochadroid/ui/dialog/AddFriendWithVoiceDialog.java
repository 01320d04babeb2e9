/*
 * Adds a hold-to-record voice clip to the add-friend dialog. Pressing the voice button shows a
 * DialogAudioRecord, releasing or cancelling the touch cancels it, and the recorder reports back
 * through onRecordFinished or onRecordError. Results land in recordings, whose first item supplies
 * localPath, and view updates are queued on handler through updateVoiceRunnable. Tapping the play
 * icon starts AudioPlayer on localPath and a 300 ms poll that switches the icon and progress bar
 * by player state. onStop hides the clip group and removes every queued runnable, so none of them
 * runs after the dialog closes.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.ui.view.DrawProgressView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;

public class AddFriendWithVoiceDialog extends AddFriendDialog implements DialogAudioRecord.RecordListener {

	protected ImageView playIcon;
	protected DrawProgressView progressView;
	protected View deleteButton;
	protected View voiceButton;
	protected TextView buttonTitle;
	protected View voiceGroup;

	/**
	 * Created on the first press and reused for every later recording.
	 */
	protected DialogAudioRecord audioRecorder = null;
	/**
	 * The code here keeps at most one CacheFile in this list, because each finished recording
	 * clears it before adding.
	 */
	protected ArrayList<Object> recordings = new ArrayList<Object>();

	/**
	 * Set on the first touch so the prompt text is assigned only once, after which the down and up
	 * cases set the text.
	 */
	protected boolean hintShown = false;
	protected String localPath;
	protected Handler handler = new Handler();

	public AddFriendWithVoiceDialog(Context context) {
		super(context, com.teltano.loochadroid.vr.R.style.CustomDialog);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.layout_campus_friends_add_with_voice_dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {
		deleteButton = findViewById(com.teltano.loochadroid.vr.R.id.id_voice_delete);
		// Deleting empties the list and hides the clip group.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordings.clear();
				voiceGroup.setVisibility(View.GONE);
			}
		});
		playIcon = (ImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_message_item_voice_icon);
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoice(localPath,getContext());
			}
		});
		voiceGroup = findViewById(R.id.id_message_item_voice_group);
		progressView = (DrawProgressView) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
		voiceButton =findViewById(R.id.add_voice);
		buttonTitle = (TextView) findViewById(R.id.id_button_content_title);
		if (voiceButton!=null) {
			voiceButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any first touch, whatever the action, swaps in the recording prompt.
					if(!hintShown){
						buttonTitle.setText(R.string.press_button_for_record);
						hintShown = true;
					}
					switch (v.getId()) {
						case R.id.add_voice:
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									buttonTitle.setText(R.string.stop_press_button);
									startRecording();
									break;
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									buttonTitle.setText(R.string.press_button_for_record);
									stopRecording();
									break;
							}
							break;
					}
					// Returning false leaves the event unconsumed by this listener.
					return false;
				}
			});
		}
	}

	protected void startRecording() {
		if (audioRecorder == null) {
			audioRecorder = new DialogAudioRecord(getContext());
			audioRecorder.setRecordListener(this);
		}
		// Each press shows the same recorder instance again.
		audioRecorder.show();
	}

	protected void stopRecording() {
		if(audioRecorder!=null){
			audioRecorder.cancelRecording();
		}
	}

	/**
	 * The poll is posted right after playback starts and keeps itself alive only while the player
	 * reports state 4 or 2 for this clip.
	 */
	protected void playVoice(String path,Context mContext) {
		AudioPlayer.getInstance().play(path, mContext);
		if (playbackRunnable != null) {
			handler.post(playbackRunnable);
		}
	}
	/**
	 * Shows the clip group once a recording exists and copies its local path. If the first item is
	 * not a CacheFile, the cast throws and a record-error toast is shown instead.
	 */
	private Runnable updateVoiceRunnable = new Runnable() {
		public void run() {
			if (recordings != null && recordings.size() > 0) {
				voiceGroup.setVisibility(View.VISIBLE);
				try {
					localPath = ((CacheFile) recordings.get(0)).localPath;
				} catch (Exception e) {
					ToastHelper.showToast(getContext(), R.string.record_error, Toast.LENGTH_SHORT);
				}
				voiceGroup.invalidate();
			}
		}
	};
	// Polls the player state while the recorded voice is playing
	private Runnable playbackRunnable = new Runnable() {
		public void run() {
			String url = AudioPlayer.getInstance().getUrl();
			// The player's url only has to end with localPath to count as this clip; any other url
			// resets the icon and ends polling.
			if (!CommonTextUtils.isBlank(url) && !CommonTextUtils.isBlank(localPath) && url.endsWith(localPath)) {
				int state = AudioPlayer.getInstance().getState();
				// States 1 and 3 reset the icon and stop. States 4 and 2 update the view and
				// repost this runnable after 300 ms. Any other state posts nothing, so polling
				// stops without a reset.
				if (state == 1 || state == 3) {
					handler.post(resetPlayRunnable);
					return;
				} else if (state == 4) {
					handler.post(playingRunnable);
					handler.postDelayed(this, 300);
				} else if (state == 2) {
					handler.post(loadingRunnable);
					handler.postDelayed(this, 300);
				}
			} else {
				handler.post(resetPlayRunnable);
			}
		}
	};

	Runnable resetPlayRunnable = new Runnable() {
		@Override
		public void run() {
			playIcon.setImageResource(R.drawable.ic_message_item_voice_play_p_space_normal_new);
			progressView.setProgress(0);
		}
	};

	Runnable playingRunnable = new Runnable() {
		@Override
		public void run() {
			playIcon.setImageResource(R.drawable.ic_message_item_voice_stop_p_space_normal_new);
			progressView.setVisibility(View.VISIBLE);
			int position = AudioPlayer.getInstance().getCurrentPosition();
			int duration = AudioPlayer.getInstance().getDuration();
			// Progress is scaled to the bar's max with integer maths, e.g. position 1500 of
			// duration 6000 with max 100 gives 25. A duration of 0 gives 0.
			progressView.setProgress(duration > 0 ? position * progressView.getMax() / duration : 0);
		}
	};

	Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			progressView.setVisibility(View.VISIBLE);
		}
	};



	/**
	 * A null file keeps any previous recording but still queues a view refresh.
	 */
	@Override
	public void onRecordFinished(CacheFile cacheFile, int fileDuration) {
		if (cacheFile != null) {
			recordings.clear();
			recordings.add(cacheFile);
		}
		postVoiceUpdate();
	}

	@Override
	public void onRecordError(int errorNo) {
		// On failure the recorder dialog is closed, any kept clip is discarded and the button
		// returns to the start prompt.
		if(audioRecorder != null){
			audioRecorder.dismiss();
		}
		recordings.clear();
		postVoiceUpdate();
		buttonTitle.setText(R.string.str_press_start_record);
	}

	@Override
	protected void onStop() {
		// Restores the idle look for the next show. The recordings list itself is kept until reset
		// or a new recording replaces it.
		voiceGroup.setVisibility(View.GONE);
		buttonTitle.setText(R.string.str_press_start_record);
		handler.removeCallbacks(updateVoiceRunnable);
		handler.removeCallbacks(playbackRunnable);
		handler.removeCallbacks(loadingRunnable);
		handler.removeCallbacks(resetPlayRunnable);
		handler.removeCallbacks(playingRunnable);
		super.onStop();
	}

	/**
	 * Drops the recorded clip, so a dialog reused for another user starts without one.
	 */
	public void reset() {
		recordings.clear();
		localPath = null;
	}

	public ArrayList<Object> getRecordings(){
		return recordings;
	}
	private void postVoiceUpdate() {
		// Removing first leaves at most one pending update in the queue.
		handler.removeCallbacks(updateVoiceRunnable);
		handler.post(updateVoiceRunnable);
	}
}
