/*
 * Runs the editor for a pair-ball post made of a required cover picture, a text of 8 to 140
 * characters, at most one voice recording and tagged friends. The cover and voice files are kept
 * as view tags under R.id.cache_element, set by onFileAdded and onRecordFinished and read when
 * sending. Pressing send validates the input, then opens a dialog where a rolling number must be
 * stopped. Confirming stores that number with updateProgress, sends again so uploadFiles runs, and
 * finishes. The running and currentNumber fields are shared by the dialog's click handler and
 * numberRunnable, which the one Handler runs on the thread that created it in onCreate.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFileUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FilePublishPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView2;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivityView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.EditNoteVoiceView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.BasePresenter2;

import java.util.List;
import java.util.Random;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActPairBallEditor extends ActSlidingBase<CacheFileUploadPresenter<RefreshableView2>> implements
		DialogInterface.OnClickListener,TextWatcher,
		View.OnClickListener,
		RefreshableView2,
		DialogAudioRecord.RecordListener,
		BasePresenter2.FileListListener {

	EditText textInput;
	SimpleLoadableImageView coverImage;
	View coverAddView;
	EditNoteVoiceView voiceView;
	View deleteView;
	TextView countView;
	CustomDialog exitDialog;
	MultiMediaView mediaBar;
	AtFriendsView friendsView;
	ActivitiesDialogUtil.ActivityDialog activityDialog;
	ActivityView activityView;
	TextView numberView;
	Handler handler;
	/**
	 * Used both for the LengthFilter on textInput and for the counter text, so typed text cannot
	 * exceed 140 characters.
	 */
	int maxLength = 140;
	/**
	 * True once the user has stopped the roll. numberRunnable then shows currentNumber instead of
	 * rolling, and the dialog's confirm only acts while it is true.
	 */
	boolean running = false;
	/**
	 * The stopped value, drawn from 1 to CampusSettings.pairNumberRange when a tap stops the roll.
	 */
	int currentNumber = 100;
	/**
	 * Switches send from opening the number dialog to uploading; only the dialog's confirm handler
	 * sets it.
	 */
	boolean numberConfirmed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_pair_ball_editor);
		setTitleResource(R.string.string_pair_boll_edit);
		friendsView = (AtFriendsView) findViewById(R.id.id_at_friend_editor);
		coverImage = (SimpleLoadableImageView) findViewById(R.id.id_pair_ball_cover);
		coverAddView = findViewById(R.id.id_pair_ball_cover_add);
		voiceView = (EditNoteVoiceView) findViewById(R.id.id_voice);
		deleteView = findViewById(R.id.id_delete);
		textInput = (EditText) findViewById(R.id.id_text_content);
		countView = (TextView) findViewById(R.id.id_count);
		mediaBar = (MultiMediaView) findViewById(R.id.id_media_bar);
		coverImage.setOnClickListener(this);
		coverAddView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		textInput.setFilters(filters);
		textInput.addTextChangedListener(this);
		countView.setText("0/" + maxLength);
		mediaBar.setEmojiEnabled(false);
		mediaBar.setVideoEnabled(false);
		// The cover comes from onRefreshComplete, not from the photo button of the bar.
		mediaBar.setMusicEnabled(false);
		mediaBar.setPhotoEnabled(false);
		mediaBar.setSoftInputView(textInput);
        mediaBar.getPresenter().setCallback(this);
		mediaBar.getPresenter().setRecordListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setPresenter(new FilePublishPresenter());
		getPresenter().addSubPresenter(friendsView.getPresenter());
		getPresenter().addSubPresenter(mediaBar.getPresenter());
		handler = new Handler();
		addPopupTextItem(R.id.id_send, getString(R.string.top_ten_sign_up_publish));
	}

	@Override
	public void onItemSelected(int resId) {
		if (resId == R.id.id_send) {
			// No tag means no cover has been picked yet, since only onFileAdded sets it.
			CacheFile coverFile = (CacheFile) coverImage.getTag(R.id.cache_element);
			if (coverFile == null) {
				ToastHelper.showToastWithDuration(this, R.string.please_add_pic, Toast.LENGTH_SHORT,
						Gravity.CENTER_HORIZONTAL);
				return;
			}
			String text = textInput.getText().toString();
			// Blank text after trimming gets its own toast. Otherwise the untrimmed length must be
			// at least 8: "  abc   " passes at 8 characters, while "abc" fails.
			if (text == null || CommonTextUtils.isBlank(text.trim())) {
				ToastHelper.showToastWithDuration(this, R.string.pair_boll_no_text, Toast.LENGTH_SHORT,
						Gravity.CENTER_HORIZONTAL);
				return;
			}
			if(text.length() < 8) {
				ToastHelper.showToastWithDuration(this,R.string.pair_boll_text_unenough,Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
				return;
			}
			// The first valid send only opens the number dialog. The upload happens when its
			// confirm calls back in here with numberConfirmed set, and the voice tag is null when
			// no recording was kept.
			if (!numberConfirmed) {
				showNumberDialog();
			} else {
				getPresenter().uploadFiles(coverFile, (CacheFile) voiceView.getTag(R.id.cache_element), text,
						friendsView.getFriendList(), friendsView.getAtInfo());
			}
		} else {
			super.onItemSelected(resId);
		}
	}

	/**
	 * Builds the dialog and its views once. Each call reshows it, resets running, restarts the
	 * roll and disables confirm until a number is stopped. show() comes first because
	 * setConfirmEnabled only acts on a showing dialog.
	 */
	private void showNumberDialog() {
		if (activityDialog == null) {
			RelativeLayout parent = new RelativeLayout(this);
			activityView = new ActivityView(this);
			activityView.setBackground(R.drawable.bg_select_pair_number);
			parent.addView(activityView);
			TextView textView = activityView.getMessageView();
			textView.setTextSize(18);
			textView.setTextColor(Color.parseColor("#555555"));
			textView.setGravity(Gravity.CENTER);
			numberView = new TextView(this);
			numberView.setTextColor(Color.WHITE);
			numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			numberView.setGravity(Gravity.CENTER);
			numberView.setBackgroundResource(R.drawable.bg_pair_number);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pair_boll_dialog_top);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parent.addView(numberView, lp);
			numberView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A first tap draws currentNumber with nextInt(10) + 1, giving 1 to 10, and
					// sets running. The already-posted numberRunnable then shows that number and
					// does not repost. A second tap restarts the roll and disables confirm.
					if (!running) {
                        running = true;
						// Overwrites the shared static setting every time, right before it is used
						// as the draw range.
						CampusSettings.pairNumberRange = 10;
						currentNumber = new Random().nextInt(CampusSettings.pairNumberRange) + 1;
						setConfirmEnabled(true);
					} else {
                        running = false;
						handler.removeCallbacks(numberRunnable);
						handler.post(numberRunnable);
						setConfirmEnabled(false);
					}
				}
			});
			activityDialog = new ActivitiesDialogUtil.ActivityDialog(this);
			activityDialog.setContent(parent);
			activityDialog.setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ignored while the number is still rolling, so confirming mid-roll does
					// nothing.
					if(running) {
						// The number reaches the presenter before onItemSelected starts the
						// upload.
						getPresenter().updateProgress(currentNumber);
                        // Must be set before re-entering onItemSelected, so it uploads instead
                        // of reopening this dialog. The checks run again.
                        numberConfirmed = true;
						onItemSelected(R.id.id_send);
						finish();
					}
				}
			});
			activityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Stops any pending roll so numberRunnable does not keep reposting after the
					// dialog closes.
					handler.removeCallbacks(numberRunnable);
				}
			});
		}
		activityDialog.show();
		String message = getResources().getString(R.string.pair_boll_number_remind,
				"<font color=\"#aa240a\">", "</font>", "<br>");
		activityView.setMessage(message);
		running = false;
		handler.removeCallbacks(numberRunnable);
		handler.post(numberRunnable);
		setConfirmEnabled(false);
	}

	/**
	 * Changes the positive button only while the dialog is showing; calls before it is shown or
	 * after dismissal are ignored.
	 */
	void setConfirmEnabled(boolean enabled) {
		if (activityDialog != null && activityDialog.isShowing()) {
			activityDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops any pending roll so numberRunnable does not run on this activity's views after
			// it is destroyed.
			handler.removeCallbacks(numberRunnable);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_pair_ball_cover:
		case R.id.id_pair_ball_cover_add: {
			// Both the cover and its add overlay start a single pick through the media bar
			// presenter by reusing onRefreshComplete.
			onRefreshComplete();
		}
			break;
		case R.id.id_delete:
			voiceView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			// Clearing the tag as well makes send pass null for the voice and lets
			// onRecordFinished accept a new recording.
			voiceView.setTag(R.id.cache_element, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecordFinished(CacheFile voiceFile, int duration) {
		// Allows only one recording at a time: while one is shown, a new one is refused with a
		// toast and not kept.
		if(voiceView.getVisibility() == View.VISIBLE) {
			ToastHelper.showToastWithDuration(this,R.string.str_pick_one_pairball_voice,Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
			return;
		}
		voiceView.setVoiceFile(voiceFile.syncFile);
		voiceView.setTag(R.id.cache_element, voiceFile);
		voiceView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRecordError(int errorCode) {

	}

	@Override
	public void onRefreshComplete() {
		mediaBar.getPresenter().checkStorageAndPickOne();
	}

	@Override
	public void onFilesAdded(List<CacheFile> cacheFiles) {

	}

	@Override
	public void onFileAdded(CacheFile cacheFile) {
		// Hides the add overlay, shows the decoded local file and stores the CacheFile as the tag
		// onItemSelected requires; a later pick replaces both.
		coverAddView.setVisibility(View.GONE);
		coverImage.setImageBitmap(BitmapFactory.decodeFile(cacheFile.getLocalUrl()));
		coverImage.setTag(R.id.cache_element, cacheFile);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the current length against the limit, for example 12/140.
		countView.setText(s.toString().length()+ "/" + maxLength);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		showExitDialog();
	}

	public void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new CustomDialog.Builder(this)
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setPositiveButton(getResources().getString(R.string.confirm), this)
					.setTitle(R.string.string_sure_to_quite_message_editor)
					.build();
		}
		exitDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == exitDialog) {
			finish();
		}
	}

	// rolls a random number every 100 ms until the user stops it
	Runnable numberRunnable = new Runnable() {

		@Override
		public void run() {
			// While running, it shows the stopped number, enables confirm and ends the loop by not
			// reposting. Otherwise it shows a random value from 1 to 100 and reposts after 100 ms;
			// those rolled values are only displayed, and the kept number is currentNumber.
			if (running) {
				numberView.setText(currentNumber + "");
				setConfirmEnabled(true);
			} else {
				numberView.setText((new Random().nextInt(100) + 1) + "");
				handler.postDelayed(this, 100);
			}
		}
	};
}
