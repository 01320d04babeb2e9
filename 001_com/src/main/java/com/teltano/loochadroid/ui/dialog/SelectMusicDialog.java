/*
 * Runs a music selection dialog with two modes, recording a voice track on the device or picking
 * an existing music file, and hands the chosen file to its host as a CacheFile. show() first
 * displays a chooser whose choice sets recordMode; showDialog() then resets state and shows the
 * matching panel, after phone and broadcast listeners are registered. Recording goes through
 * VoiceRecorder, with onStateChanged and onError2 as callbacks and timerHandler ticking second
 * counters into the time views. Picked files arrive through onActivityResult. Confirming copies
 * localFile or uploadedFile into selectedFile, which getSelectedFile returns only after that
 * confirmation; dismissHandler pauses playback, ends an active recording and unregisters the phone
 * listener and both receivers.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.DownloadListener3;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.SpeakerView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.PluginLauncher;
import com.teltano.loochadroid.utils.audio.MusicPlayer;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Android does not call onActivityResult on a Dialog, so the one below expects the host activity
 * to pass on the results for request codes 45 and 71, which were started with the Activity given
 * as context.
 */
public class SelectMusicDialog extends Dialog implements MediaPlayer.OnCompletionListener, View.OnClickListener, DownloadListener3<File>, VoiceRecorder.RecorderListener {

	/**
	 * Static, so one handler is shared by all instances; saveRecording posts the deferred
	 * CacheFile creation to it.
	 */
	private static Handler uiHandler = new Handler();
	static final String TAG = SelectMusicDialog.class.getSimpleName();

	/**
	 * Kept apart from getContext() and cast to Activity when launching the picker or the plugin,
	 * so the dialog must be built with an Activity.
	 */
	private Context context;
	/**
	 * 录音器
	 */
	VoiceRecorder recorder;
	SpeakerView speakerView;
	private Button positiveButton;
	private Button negativeButton;
	ImageView playIcon;
	private View recordPanel;
	private View uploadPanel;
	/**
	 * 上传歌曲的播放控件
	 */
	private LoadableImageView avatarView;

	TextView recordTimeView;
	TextView musicTimeView;

	/**
	 * Two separate players, so the recorded track and the picked track keep independent play
	 * states, each feeding its own time view.
	 */
	MusicPlayer recordPlayer = new MusicPlayer();//录制歌曲播放器
	MusicPlayer musicPlayer = new MusicPlayer();//上传歌曲播放器
	/**
	 * When true, togglePlayback and toggleMusicPlayback stop and release their player instead of
	 * switching between play and pause.
	 */
	boolean isStopped = false;//播放控件点击状态
	/**
	 * Set before showDialog runs; it decides which panel is visible, which name input getInputName
	 * reads and which file confirmation uses.
	 */
	boolean recordMode = true;//是否为可录制式
	boolean isRecording = false;//是否在录制模式中
	/**
	 * Last value written by the recording timer; the timer itself reads the count back from the
	 * view tag.
	 */
	int recordSeconds = 0;//录制总时间

	/**
	 * Appended to the typed name on confirmation, leading dot included, for example ".mp3"; empty
	 * when a picked name has no dot.
	 */
	String fileExtension;//文件扩展名

	DialogInterface.OnDismissListener dismissListener;//dismiss事件监听器


	/**
	 * Held while the recorder reports state 1 or 2 and released for other states, see
	 * onStateChanged.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set by onError2 and reset at the start of startRecording, which checks it right after the
	 * recorder call to abandon the start.
	 */
	private boolean recordFailed;
	private EditText uploadNameInput;
	private EditText recordNameInput;
	private String musicName;
	/**
	 * Set only on confirmation; showDialog clears it so a reopened dialog does not return an
	 * earlier choice.
	 */
	private CacheFile selectedFile;
	private PhoneCallListener phoneCallListener;


	/**
	 * Recorded file, set by saveRecording for takes of ten seconds or more or by onRecordSaved for
	 * the plugin's file; null means nothing playable has been recorded yet.
	 */
	CacheFile localFile;
	/**
	 * File taken from the music picker result with request code 45.
	 */
	CacheFile uploadedFile;

	/**
	 * dialog的确定事件,判断是否为确定还是取消,点取消为false,点确定为true
	 */
	private boolean confirmed = false;

	/**
	 * 保存录制回调
	 */
	private BroadcastReceiver recordSavedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fired by the broadcast action registered in registerReceivers; it loads the plugin's
			// fixed output file.
			onRecordSaved();
		}
	};
	/**
	 * Restores the other-app button label whenever a package is added or removed.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetOtherAppText();
		}
	};
	private Button otherAppButton;

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Listening only between registerReceivers and dismissal, so an incoming or active call ends a
	 * recording in progress.
	 */
	public class PhoneCallListener extends PhoneStateListener {  // 对电话状态监听,来电或通话时停止录制
		/**
		 * call状态改变的时候，系统会自动调用
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both call stopRecording, which finishes with the
			// short-recording toast enabled; idle does nothing.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stopRecording();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Builds all views before prepareRecordFile, which deletes a leftover plugin recording so
	 * hasRecordedFile cannot pick up an old file.
	 */
	public SelectMusicDialog(Context context) {
		super(context, com.teltano.loochadroid.vr.R.style.CustomDialog);
		this.context = context;
		initViews();
		prepareRecordFile();
	}

	/**
	 * Passing -1 for duration or playTime leaves that part untouched; otherwise the number is
	 * shown as seconds, for example 12 becomes "12S", and stored in a view tag that timerHandler
	 * reads on its next tick. If both are given, playTime's text is the one left showing.
	 */
	private void updateTimeText(TextView timeView, int status, int duration, int playTime) {
		timeView.setVisibility(status);
		if (duration != -1) {
			timeView.setText(String.valueOf(duration) + "S");
			timeView.setTag(R.id.recordid, duration);
		}

		if (playTime != -1) {
			timeView.setText(String.valueOf(playTime) + "S");
			timeView.setTag(com.teltano.loochadroid.R.id.playing, playTime);
		}
	}

	void updateRecordTime(int status, int duration, int playTime) {
		updateTimeText(recordTimeView, status, duration, playTime);
	}

	void updateMusicTime(int status, int duration, int playTime) {
		updateTimeText(musicTimeView, status, duration, playTime);
	}

	public void initViews() {
		recorder = new VoiceRecorder();
		recorder.setListener(this);
		// 6 is passed as raw wake lock flags; the string only tags the lock.
		this.wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(6, "SoundRecorder");

		// Touches outside do not dismiss the dialog; only dismiss() or the back key reach
		// dismissHandler.
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_sign_up_dialog, null);
		setContentView(view);

		recordTimeView = (TextView) view.findViewById(R.id.id_record_time);
		musicTimeView = (TextView) view.findViewById(R.id.id_music_time);

		recordNameInput = (EditText) view.findViewById(R.id.id_sign_up_music_name_input);
		uploadNameInput = (EditText) view.findViewById(R.id.id_sign_up_upload_music_name_input);
		recordPanel = view.findViewById(R.id.id_content1);
		uploadPanel = view.findViewById(R.id.id_content2);
		avatarView = (LoadableImageView) uploadPanel.findViewById(R.id.id_space_message_item_avatar);
		avatarView.setOnClickListener(this);
		positiveButton = (Button) view.findViewById(R.id.id_positive_btn);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) view.findViewById(R.id.id_negative_btn);
		negativeButton.setOnClickListener(this);

		otherAppButton = (Button) view.findViewById(R.id.select_music_from_other_app);
		otherAppButton.setOnClickListener(this);

		view.findViewById(R.id.id_record_layout).setOnClickListener(this);
		speakerView = (SpeakerView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_loocha_audio_record_volume);
		speakerView.setOnClickListener(this);
		// 各音量等级使用同一图标
		speakerView.volumeLevel1Res = R.drawable.ic_top_ten_recorder;
		speakerView.volumeLevel2Res = R.drawable.ic_top_ten_recorder;
		speakerView.volumeLevel3Res = R.drawable.ic_top_ten_recorder;
		speakerView.volumeLevel4Res = R.drawable.ic_top_ten_recorder;
		speakerView.volumeLevel5Res = R.drawable.ic_top_ten_recorder;
		playIcon = (ImageView) view.findViewById(R.id.id_play_stop_icon);
		playIcon.setOnClickListener(this);

		// Routes dismissal through dismissHandler; outside listeners are attached with
		// setDismissListener, because setOnDismissListener would replace this cleanup.
		setOnDismissListener(dismissHandler);
		isStopped = false;
		phoneCallListener = new PhoneCallListener();
	}


	/**
	 * Writes musicName into the name input of the current mode; showDialog passes an empty name to
	 * clear it, and onActivityResult passes the picked file's name without extension.
	 */
	private void fillNameInput() {
		if (recordMode) {
			if (recordNameInput != null) {
				recordNameInput.setText(musicName);
			}
		} else {
			if (uploadNameInput != null) {
				uploadNameInput.setText(musicName);
			}
		}
	}

	/**
	 * Trimmed, so a name made only of spaces counts as empty and blocks confirmation.
	 */
	public String getInputName() {
		return recordMode ? recordNameInput.getText().toString().trim() : uploadNameInput.getText().toString().trim();
	}

	/**
	 * 显示弹出框
	 */
	@Override
	public void show() {
		// Does not show this dialog itself; it appears only once a chooser item is clicked and
		// showDialog runs.
		showUploadWayChooser();
		resetOtherAppText();
	}

	/**
	 * Skips the chooser and opens straight into record mode; showUploadTab does the same for
	 * upload mode.
	 */
	public void showRecordTab() {
		resetOtherAppText();
		registerReceivers();
		recordMode = true;
		showDialog();
	}

	public void showUploadTab() {
		resetOtherAppText();
		registerReceivers();
		recordMode = false;
		showDialog();

	}

	/**
	 * Called on each show and from packageReceiver, so the label is reset after apps are installed
	 * or removed.
	 */
	void resetOtherAppText() {
		otherAppButton.setText(R.string.download_music_select_app);
	}

	/**
	 * 展示弹出框内容
	 */
	void showDialog() {
		// Cleared before super.show() so nothing from an earlier session can be confirmed; the
		// same reset happens when a short take calls showDialog.
		selectedFile = null;
		localFile = null;
		uploadedFile = null;
		// Shows the window first, so the isShown checks in updateSubmitButton further down see the
		// panel as shown.
		super.show();

		musicName = "";
		fileExtension = null;
		fillNameInput();
		if (recordPanel != null && uploadPanel != null) {
			if (recordMode) {
				recordPanel.setVisibility(View.VISIBLE);
				uploadPanel.setVisibility(View.GONE);
				setUploadTitle(R.string.top_ten_sign_up_upload_music_record_start);
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_top_ten_record);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_title_text)).setText(R.string.top_ten_sign_up_record_music_tab);
				((TextView) findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_title_text)).setCompoundDrawables(drawable, null, null, null);
			} else {
				uploadPanel.setVisibility(View.VISIBLE);
				recordPanel.setVisibility(View.GONE);
				((TextView) findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_title_text)).setText(R.string.top_ten_sign_up_upload_music_tab);
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_top_ten_record);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) findViewById(com.teltano.loochadroid.R.id.id_dialog_custom_title_text)).setCompoundDrawables(drawable, null, null, null);
			}
		}
		if (speakerView != null) {
            speakerView.setImageResource(R.drawable.ic_top_ten_recorder);
            speakerView.setVisibility(View.VISIBLE);
			speakerView.setRecorder(recorder);//设置音量数据
		}
		if (playIcon != null) {
            playIcon.setVisibility(View.GONE);
		}
		if (recordTimeView != null) {
			recordTimeView.setText(R.string.top_ten_sign_up_start_record);
			updateRecordTime(View.VISIBLE, -1, -1);
		}

		if (musicTimeView != null) {
			musicTimeView.setText(R.string.top_ten_sign_up_click_to_upload);
			updateMusicTime(View.VISIBLE, -1, -1);
		}

		if (avatarView != null) {
			avatarView.setImageResource(R.drawable.ic_top_ten_select_music);
		}

		if (positiveButton != null) {
			updateSubmitButton();
		}
		// Reset last, so a reused dialog reports no selection through getSelectedFile until
		// confirm is pressed again.
		confirmed = false;
	}

	/**
	 * 展示录制方式
	 */
	private void showUploadWayChooser() {
		// Item order comes from a string array resource; only the clicked index picks the mode.
		String[] uploadItems = context.getResources().getStringArray(R.array.top_ten_sign_up_select_upload_way);
		new CustomDialog.Builder(context).setItems(uploadItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 selects upload mode and any other index selects record mode.
				recordMode = which != 0;
				registerReceivers();
				showDialog();
			}
		}).create().show();
	}

	/**
	 * Null unless the dialog was closed through the confirm path, so a host can call it from its
	 * dismiss listener to tell cancel from confirm.
	 */
	public CacheFile getSelectedFile() {
		return confirmed ? selectedFile : null;
	}

	/**
	 * 弹出框控件的点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The positive button acts as redo: in record mode it stops the recorder and playback and
		// deletes the recorded file before resetting; in upload mode it reopens the picker.
		if (v.getId() == R.id.id_positive_btn) {
			if (recordPanel.isShown()) {
				finishRecordingAndSave(false, false);//录后结束
				isStopped = true;
				togglePlayback(false);
				// Must run before showDialog, which nulls localFile and would lose the path to
				// delete.
				deleteSelectedFile();
				showDialog();
			} else {
				openFilePicker();//选择歌曲
			}
		} else if (v.getId() == R.id.id_negative_btn) {// 点击确定事件

			// The negative button is the confirm action: network, then name, then file are checked
			// in that order, each failure showing a toast and leaving the dialog open.
			String name = getInputName();
			if (!NetworkUtils.isNetworkConnected(getContext())) {
				ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, 0, 1);
			} else if (TextUtils.isEmpty(name)) {
				ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_sign_up_input_music_name, 0, 1);
			} else {
				if (recordMode) {
					// A missing recording gets a different prompt depending on whether recording
					// is still running.
					if (localFile == null) {
						if (isRecording) {
							ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_sign_up_pls_voice_recording, 0, 1);
						} else {
							ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_sign_up_pls_upload_voice, 0, 1);
						}
						return;
					}
					// Stops the recorder before handing over the file; localFile already exists,
					// so it is taken as selected right away.
					finishRecordingAndSave(false, false);//录后结束
					selectedFile = localFile;


				} else {
					if (uploadedFile == null) {
						ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_sign_up_pls_upload_music, 0, 1);
						return;
					}
					selectedFile = uploadedFile;
				}
				// Renames the selected file to the typed name plus the saved extension, for
				// example "My Song" and ".mp3" give "My Song.mp3", before dismissal lets the host
				// read it.
				selectedFile.syncFile.name = name + this.fileExtension;
				confirmed = true;
				dismiss();
			}
		} else if (v.getId() == R.id.id_record_layout) {
			//do nothing
		} else if (v.getId() == com.teltano.loochadroid.vr.R.id.id_loocha_audio_record_volume) {
			if (recorder != null) {
				// State 0 clears the name stored under KEY_NAME and starts a new recording; any
				// other state stops the current one.
				if (recorder.getState() == 0) {
					ApplicationUtil.setString(getContext(), KEY_NAME, "", KEY_NAME_VALUE);
					startRecording();
				} else {
					stopRecording();
				}
			}
		} else if (v.getId() == R.id.id_play_stop_icon) {
			// Play works only once a recording exists; isStopped is cleared so togglePlayback
			// alternates between play and pause.
			if (localFile != null) {
				isStopped = false;
				togglePlayback(true);
			}
		} else if (v.getId() == R.id.id_space_message_item_avatar) {
			// Once a file is picked, the avatar becomes a play/pause control; before that it opens
			// the picker.
			if (musicPlayer.isPlaying() || uploadedFile != null) {// 播放歌曲
				toggleMusicPlayback();
			} else {// 选择歌曲
				openFilePicker();
			}
		} else if (v.getId() == R.id.select_music_from_other_app) {
			// Ends any recording without the short-recording toast and stops playback before
			// another app takes over; its result returns through onActivityResult with request
			// code 71.
			finishRecording(false);//录制后的结束
			stopRecordPlayback();//停止播放
			if (!FileUtils.hasStorage(true)) {
				ToastHelper.showToastWithDuration(getContext(), R.string.has_no_sdcard, 0, 1);
				return;
			}
			PluginLauncher launcher = new PluginLauncher(PluginLauncher.PluginType.ACK_SDK);
			launcher.launch((Activity) context, null, 71);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceivers() {
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The plugin announces a saved recording with this action; recordSavedReceiver then loads
		// the file.
		IntentFilter filter = new IntentFilter("com.kalaok.teltano.broadcast");
		context.registerReceiver(recordSavedReceiver, filter);

		// Added and removed packages need separate filters with the package scheme, but both go to
		// packageReceiver, and the single unregisterReceiver call in dismissHandler drops both.
		IntentFilter ADDfilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		ADDfilter.addDataScheme("package");
		context.registerReceiver(packageReceiver, ADDfilter);

		IntentFilter REMOVEDfilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
		REMOVEDfilter.addDataScheme("package");
		context.registerReceiver(packageReceiver, REMOVEDfilter);
	}

	/**
	 * Loads the plugin's output from a fixed path in the temp directory, measures its size and
	 * duration, and makes it the recorded file; a missing file only shows a toast.
	 */
	public void onRecordSaved() {
		FileMetaData metaData = new FileMetaData();
		String recordPathString = LoochaCookie.tmpDir + "my_record.mp3";
		File recordedFile = new File(recordPathString);
		if(!recordedFile.exists()){
			ToastHelper.showToastWithDuration(this.context, R.string.load_music_from_local_fail, 0, 1);
			return;
		}
		metaData.fileSize = recordedFile.length();
		metaData.duration = getMediaDuration(recordedFile.getAbsolutePath());
		localFile = CacheFile.createLocalCacheFile(recordPathString, 4, metaData);
		String oriName = localFile.syncFile.name;
		// The extension runs from the last dot onwards, for example ".mp3" for the fixed file
		// name.
		fileExtension = oriName.substring(oriName.lastIndexOf('.'));
		setPlayerVisible(true);
		setUploadTitle(R.string.top_ten_sign_up_upload_music_record_end);
		updateSubmitButton();
		recordTimeView.setText(R.string.top_ten_sign_up_click_to_play);
        // Fills the name input from the value stored under KEY_NAME, which the speaker click sets
        // to an empty string before each in-app recording.
        recordNameInput.setText(ApplicationUtil.getString(getContext(), KEY_NAME, KEY_NAME_VALUE, ""));
    }

	/**
	 * Reads the length through a temporary MediaPlayer in whole seconds, truncated, so 65400 ms
	 * gives 65; when MediaPlayer.create returns null, 0 is used.
	 */
	private int getMediaDuration(String path) {
		MediaPlayer mp = MediaPlayer.create(getContext(), Uri.fromFile(new File(path)));
		if (mp == null) {
			return 0;
		}
		int duration = mp.getDuration() / 1000;
		mp.release();
		return duration;
	}

	/**
	 * States 1 and 2 acquire the wake lock; other states release it only if held, because
	 * releasing an unheld lock throws.
	 */
	@Override
	public void onStateChanged(int state) {
		if ((1 == state) || (2 == state)) {
			wakeLock.acquire();
		} else if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		speakerView.setImageResource(R.drawable.ic_top_ten_recorder);
	}

	/**
	 * Marks the attempt failed and stops the recorder; error 1 without a mounted SD card and error
	 * 4 get their own messages, every other case a generic one.
	 */
	@Override
	public void onError2(int error) {
		this.recordFailed = true;
		this.recorder.stopAll();
		if ((1 == error) && (!ApplicationUtil.isSdCardMounted())) {
			ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.vr.R.string.no_sdcard), 0, 1);
		} else if (4 == error) {
			ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.vr.R.string.no_voice_right), 0, 1);
		} else {
			ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.vr.R.string.push_to_audio_error), 0, 1);
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecording() {
		// Writes ".amr" output into the temp directory; whether the start worked is only known
		// from recordFailed afterwards.
		if (this.recorder != null) {
			this.recordFailed = false;
			this.recorder.startRecording(LoochaCookie.tmpDir, 3, ".amr", getContext());
			if (this.recordFailed) {
				return;
			}
			// Cleared only after a successful start, so a failed start keeps any earlier
			// recording.
			localFile = null;//清除已录音
			speakerView.setImageResource(R.drawable.ic_top_ten_recorder);

			isRecording = true;
			// Sets the count tag to 0 before the first tick; timerHandler then adds one per
			// second, so after three ticks the view reads "3S".
			updateRecordTime(View.VISIBLE, 0, -1);
			timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), 1000);
			setUploadTitle(R.string.top_ten_sign_up_upload_music_recording);
		}
	}

	/**
	 * 停止录制
	 */
	void stopRecording() {
		finishRecording(true);
	}

	/**
	 * 结束录制
	 * @param playShortMsg 显示录制过短警告框
	 */
	void finishRecording(boolean playShortMsg) {
		saveRecording(true, true, playShortMsg);
	}

	/**
	 * Calls saveRecording with every flag true, so a short take shows the toast.
	 */
	void finishRecordingAndSave(boolean saveToDb, boolean isUpload) {
		saveRecording(true, true, true);
	}

	/**
	 * Stops the recorder and branches on the take's length: 0 seconds, or an exception while
	 * reading it, changes nothing; under 10 seconds resets the dialog; 10 or more shows the play
	 * icon and builds localFile on the UI thread.
	 */
	void saveRecording(final boolean saveToDb, final boolean canPlay, boolean showShortMsg) {
		isRecording = false;// 语音录制状态
		recorder.stopAll();
		int duration;
		try {
			duration = recorder.getFileDuration();// 录制文件时间
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		final int seconds = duration;

		if (seconds == 0) {
			return;
		}
		// For example a 7-second take calls showDialog, which nulls localFile, while a 12-second
		// take is kept.
		if (seconds < 10) {// 限制录制时间
			showDialog();
			if (showShortMsg) {
				ToastHelper.showTextToastWithDuration(this.getContext(),this.getContext().getString(com.teltano.loochadroid.vr.R.string.record_time_low), 0, 1);
			}
		} else {
			if (seconds >= 10) {
				setPlayerVisible(true);// 小于十秒不能播放
			}
			// updateSubmitButton runs inside the posted task after localFile is set, so the redo
			// button appears only for a kept recording.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					FileMetaData metaData = new FileMetaData();
					String recordPathString = SelectMusicDialog.this.recorder.getOutputPath();
					metaData.fileSize = new File(recordPathString).length();
					metaData.duration = seconds;// 设置录制文件时间
					// The output file must still exist; otherwise localFile stays null and the
					// button stays hidden.
					if (canPlay && new File(recordPathString).exists()) {
						localFile = CacheFile.createLocalCacheFile(recordPathString, 4, metaData);
						String oriName = localFile.syncFile.name;
						fileExtension = oriName.substring(oriName.lastIndexOf('.'));
						setUploadTitle(R.string.top_ten_sign_up_upload_music_record_end);
					}
					updateSubmitButton();
				}
			});
		}
	}

	/**
	 * The positive button shows only when the visible panel already holds a file, reading as redo
	 * for recordings and reselect for picked music.
	 */
	void updateSubmitButton() {
		if (recordPanel != null && recordPanel.isShown()) {
			if (localFile == null) {
				positiveButton.setVisibility(View.GONE);
			} else {
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(R.string.top_ten_sign_up_music_resend);
			}
		} else {
			if (uploadPanel != null && uploadPanel.isShown()) {
				if (uploadedFile == null) {
					positiveButton.setVisibility(View.GONE);
				} else {
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(R.string.top_ten_sign_up_music_reselect);
				}
			}
		}
	}


	/**
	 * 弹出窗关闭事件
	 */
	DialogInterface.OnDismissListener dismissHandler = new DialogInterface.OnDismissListener() {
		// Runs on every dismissal, confirmed or not, and forwards to the listener from
		// setDismissListener; selectedFile keeps its value for getSelectedFile while both file
		// fields are cleared.
		@Override
		public void onDismiss(DialogInterface dialog) {

			// Pauses through the static MusicPlayer.pausePlayback call and resets the icon and
			// hint.
			if (recordPlayer.isPlaying()) {
				playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
				MusicPlayer.pausePlayback();
				recordTimeView.setText(R.string.top_ten_sign_up_click_to_play);

			}
			// Only while the recorder is active are both players stopped with isStopped set and
			// the recording finished before the record player is released.
			if ((recorder != null) && (recorder.getState() != 0)) {// 录音语音状态
				isStopped = true;
				togglePlayback(false);
				toggleMusicPlayback();
				finishRecordingAndSave(false, false);
				try {
					recordPlayer.release();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
			// Cleared before forwarding dismissal; the host's result depends on selectedFile and
			// confirmed instead.
			uploadedFile = null;
			localFile = null;
			if (dismissListener != null) {
				dismissListener.onDismiss(dialog);
			}

			// Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
			// is not registered.
			try {
				if (recordSavedReceiver != null) {
					context.unregisterReceiver(recordSavedReceiver);// 取消广播接受
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (packageReceiver != null) {
					context.unregisterReceiver(packageReceiver);// 取消广播接受
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Drives the second counters by reposting to itself each second: what 0 counts recording time,
	 * 1 playback of the recording, 2 playback of the picked music. Each count is read back from a
	 * view tag, so updateTimeText must have stored a number there first.
	 */
	Handler timerHandler = new Handler() {
		/**
		 * 0 录制计时
		 * 1 播放录音进度
		 * 2 播放音乐进度
		 */
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (recordTimeView != null && recordTimeView.isShown() && isRecording) {
					int seconds = (Integer) recordTimeView.getTag(R.id.recordid);
					recordSeconds = seconds + 1;
					updateRecordTime(View.VISIBLE, recordSeconds, -1);
					// Removing queued messages of the same kind before reposting keeps a single
					// tick chain even if a second start queued another message.
					this.removeMessages(0);
					timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), 1000);
				} else if (!isRecording) {
					if (speakerView.getVisibility() == View.VISIBLE) {
						recordTimeView.setText(R.string.top_ten_sign_up_start_record);
					} else if (playIcon.getVisibility() == View.VISIBLE) {
						recordTimeView.setText(R.string.top_ten_sign_up_click_to_play);
					}
					updateRecordTime(View.VISIBLE, -1, -1);
				}
				break;
			case 1:
				// Counts up from the tag set by togglePlayback, for example 0 then "1S" after one
				// second, and stops once the player is no longer playing.
				if (recordTimeView != null && recordTimeView.isShown() && recordPlayer != null && recordPlayer.isPlaying()) {
					int seconds = (Integer) recordTimeView.getTag(com.teltano.loochadroid.R.id.playing);
					updateRecordTime(View.VISIBLE, -1, seconds + 1);
					this.removeMessages(1);
					timerHandler.sendMessageDelayed(timerHandler.obtainMessage(1), 1000);
				} else if (!recordPlayer.isPlaying()) {
					recordTimeView.setText(R.string.top_ten_sign_up_click_to_play);
					updateRecordTime(View.VISIBLE, -1, -1);
				}
				break;
			case 2:
				// Unlike the other cases, it leaves the text as is when music playback ends;
				// toggleMusicPlayback resets it.
				if (musicTimeView != null && musicTimeView.isShown() && musicPlayer != null && musicPlayer.isPlaying()) {
					int seconds = (Integer) musicTimeView.getTag(com.teltano.loochadroid.R.id.playing);
					updateMusicTime(View.VISIBLE, -1, seconds + 1);
					this.removeMessages(2);
					timerHandler.sendMessageDelayed(timerHandler.obtainMessage(2), 1000);
				}
				break;
			}
		}
	};

	/**
	 * 播放控制
	 */
	void togglePlayback(boolean reDisplay) {
		// reDisplay swaps the speaker for the play icon first; the dismiss and redo paths pass
		// false.
		if (reDisplay) {
			setPlayerVisible(true);
		}

		// With isStopped set, the player is released rather than paused.
		if (isStopped) {
			playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
			if (recordPlayer.isPlaying()) {
				recordPlayer.release();
			}
		} else {
            // When idle, plays localFile and seeds the tag with the current position in whole
            // seconds for the tick chain; when playing, pauses and restores the hint text.
            if (!recordPlayer.isPlaying()) {
                playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_pause));
                recordPlayer.play(localFile.localPath, this);
                updateRecordTime(View.VISIBLE, -1, recordPlayer.getCurrentPosition() / 1000);
                timerHandler.sendMessageDelayed(timerHandler.obtainMessage(1), 1000);
            } else if (recordPlayer.isPlaying()) {
                playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
                MusicPlayer.pausePlayback();
                recordTimeView.setText(R.string.top_ten_sign_up_click_to_play);
                updateRecordTime(View.VISIBLE, -1, -1);
            }
        }
	}

	/**
	 * Mirrors togglePlayback for uploadedFile, using avatarView as the play/pause icon and message
	 * 2 for the counter.
	 */
	void toggleMusicPlayback() {
		if (isStopped) {
			if (uploadedFile != null) {
				avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
			}
			if (musicPlayer.isPlaying()) {
				musicPlayer.release();
			}
			if (musicTimeView != null) {
				musicTimeView.setText(R.string.top_ten_sign_up_click_to_play);
				updateMusicTime(View.VISIBLE, -1, -1);
			}
		} else {
            if (!musicPlayer.isPlaying()) {
                avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_pause));
                musicPlayer.play(uploadedFile.localPath, this);
                updateMusicTime(View.VISIBLE, -1, musicPlayer.getCurrentPosition() / 1000);
                timerHandler.sendMessageDelayed(timerHandler.obtainMessage(2), 1000);
            } else if (musicPlayer.isPlaying()) {
                avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
                MusicPlayer.pausePlayback();
                if (musicTimeView != null) {
                    musicTimeView.setText(R.string.top_ten_sign_up_click_to_play);
                    updateMusicTime(View.VISIBLE, -1, -1);
                }
            }
        }
	}

	/**
	 * 设置播放键盘显示或隐藏
	 * @param isShown false时为语音录制界面
	 */
	private void setPlayerVisible(boolean isShown) {
		// true shows the play icon in place of the speaker; INVISIBLE keeps the hidden control's
		// space in the layout.
		if (isShown) {
			playIcon.setVisibility(View.VISIBLE);
			speakerView.setVisibility(View.INVISIBLE);
		} else {
			speakerView.setVisibility(View.VISIBLE);
			playIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 语音播放完成后按钮更换,播放完停止播放.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shared by both players, yet it only resets playIcon, the recording's icon.
		if (playIcon != null) {
			playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
		}
	}

	/**
	 * 打开音乐资源选择窗口
	 */
	private void openFilePicker() {
		// 45 is the request code onActivityResult matches for a picked file.
		MediaPicker.openMusicSelect((Activity) context, 45);
	}

	/**
	 * 返回Activity选择事件,获取传递过来的数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first entry of the returned list is used; an empty or missing list leaves any
		// earlier pick unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 45) {
			if (data.hasExtra("_result_file_list")) {
				@SuppressWarnings("unchecked")
				ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
				if (files != null && files.size() > 0) {
					uploadedFile = files.get(0);
					avatarView.setImageResource(R.drawable.ic_top_ten_play);

					String oriName = uploadedFile.syncFile.name;
					musicName = FileUtils.getMusicNameNoEx(oriName);
					// For example "song.mp3" gives the extension ".mp3"; a name without a dot
					// gives an empty extension.
					fileExtension = oriName.lastIndexOf('.') >= 0 ? oriName.substring(oriName.lastIndexOf('.')) : "";
					fillNameInput();

					// Briefly sets isStopped so toggleMusicPlayback stops any playing track and
					// resets its icon and text, then clears it so the next avatar click starts
					// playback.
					isStopped = true;
					toggleMusicPlayback();
					isStopped = false;
					if (musicTimeView != null) {
						musicTimeView.setText(R.string.top_ten_sign_up_click_to_play);
						updateMusicTime(View.VISIBLE, -1, -1);
					}

					updateSubmitButton();
				}
			}
		} else if (requestCode == 71) {
			if (hasRecordedFile()) {
				onRecordSaved();
			}
		}

	}

	/**
	 * The title lives in the record panel; four trailing spaces are appended to the text.
	 */
	void setUploadTitle(int resId) {
		if (recordPanel != null) {
			TextView title = (TextView) recordPanel.findViewById(R.id.id_sign_up_upload_music_title);
			title.setText(context.getString(resId) + "    ");
		}
	}

	@Override
	public boolean onLoaded(String url, File file) {
		// A finished download is handed to DownloadManager and true is returned.
		Log.d("AppDownloadManager", "download complete in adapter , url is " + url);
		DownloadManager.getInstance().onDownloaded(this.context, url, file, true);
		return true;
	}

	@Override
	public void onError3(String url, Exception exception) {
		// With external storage mounted the failure is reported as a download error, otherwise as
		// a missing SD card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastHelper.showTextToastWithDuration(this.getContext(),String.format(getContext().getString(com.teltano.loochadroid.vr.R.string.download_error_message), ""), 0, 1);
		} else {
			ToastHelper.showToastWithDuration(this.getContext(),R.string.insert_sd_card, 0, 1);
		}

		Log.d("AppDownloadManager", "download fail in adapter , url is " + url);
	}

	@Override
	public void onProgress(String url, int progress2) {
		Log.d("AppDownloadManager", "onProgress , url is " + url);
	}

	@Override
	public void onStart3(String url) {
		// Resets the progress for this URL to 0 as the download starts.
		DownloadManager.getInstance().updateProgress(url, 0);
	}

	@Override
	public String getUrl() {
		// A fixed value, not derived from any chosen file.
		return "http://203.0.113.10/download/app.apk";
	}

	/**
	 * Ends a recording only when the recorder reports a nonzero state, so calling it while idle
	 * does nothing.
	 */
	public void stopRecordingIfActive() {
		if ((recorder != null) && (recorder.getState() != 0)) {
			stopRecording();
		}
	}

	/**
	 * Creates the temp directory if needed and removes the plugin's previous output file.
	 */
	private void prepareRecordFile() {
		File tmpDir = new File(LoochaCookie.tmpDir);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		File recordFile = new File(LoochaCookie.tmpDir + "my_record.mp3");
		if (recordFile.exists()) {
			recordFile.delete();
		}
	}

	/**
	 * Also creates the temp directory if missing, then reports whether the plugin's output file
	 * exists.
	 */
	private boolean hasRecordedFile() {
		File tmpDir = new File(LoochaCookie.tmpDir);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		File recordFile = new File(LoochaCookie.tmpDir + "my_record.mp3");
		return recordFile.exists();
	}

	/**
	 * Removes the recorded file from disk; a null localFile or empty path does nothing.
	 */
	private void deleteSelectedFile() {
		if (localFile != null) {
			if (!TextUtils.isEmpty(localFile.localPath)) {
				File file = new File(localFile.localPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Resets the play icon and releases the record player only if it is playing.
	 */
	private void stopRecordPlayback() {
		playIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_top_ten_play));
		if (recordPlayer.isPlaying()) {
			recordPlayer.release();
		}
	}

    /**
     * Key and extra argument passed to ApplicationUtil for the stored recording name.
     */
    private static final String KEY_NAME = "select_music_name";
	private static final String KEY_NAME_VALUE = "music_ack";
}
