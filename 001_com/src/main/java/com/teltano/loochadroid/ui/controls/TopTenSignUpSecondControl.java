/*
 * Runs the second step of a top-ten contest sign-up: the user writes a declaration of up to 90
 * characters, picks a music or voice file, and chooses share platforms. The enrollment is built
 * from the signed-in profile and two prepared space messages (a photo and a music item), and is
 * submitted only after validateInput passes. SignUpTask first prepares the audio file on a
 * background thread, then hands the enrollment and both files to UploadManager. The upload status,
 * delivered on the main thread, decides which toast appears and whether the activity finishes and
 * shares the invite message. The selectedShares set is shared by the share buttons, the check box
 * icon and the post-upload share.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.callback.ActivityResultListener;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.TaskUtils;
import com.teltano.login.LoginCallback;
import com.teltano.share.ShareManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own listener for clicks, picker dismissal, playback and MusicService state, so one
 * instance both drives and reacts to the music picker and the upload flow.
 */
public class TopTenSignUpSecondControl extends AbstractAsyncControl implements DialogInterface.OnDismissListener,
		View.OnClickListener, AudioPlayer.PlaybackListener, MusicService.MusicStateChangeListener,
		ActivityResultListener {
	/**
	 * Starts as an empty profile so the name and phone views have an object to read when no
	 * session profile exists; initEnrollInfo replaces it when one does.
	 */
	private CacheProfileStudent profile = new CacheProfileStudent();
	private UserAvatarLoadableImageView avatarView;
	private EditText declarationInput;
	private TextView lengthCounter;
	private ViewGroup musicContainer;
	private TextView shareCheckBox;
	private ImageView sinaShareButton, renrenShareButton, weChatShareButton, tencentShareButton;
	private ViewGroup voiceGroup, musicGroup;
	private String musicName = "";
	/**
	 * The chosen music or voice file; null means nothing is chosen, which validateInput rejects
	 * before submitEnroll dereferences it.
	 */
	private CacheFile cacheMusic;
	private CacheFile cachePhoto;
	private SelectMusicDialog musicPicker;
	private EnrollInfo enrollInfo;
	private MessageItemHolder mediaAdapter;
	protected MusicService.State state;
	protected MusicService.Locale locale;
	/**
	 * Platform keys ("Sina", "Tecent", "RenRen" and others from ShareManager) the user has chosen;
	 * the same set is passed by reference to SignUpTask for sharing after a successful upload.
	 */
	protected HashSet<String> selectedShares = new HashSet<>();

	private Button positiveButton;
	private Button negativeButton;
	private String activityId;
	private LoadingDialog progressDialog;
	/**
	 * Creates the spinner dialog on first use and reuses it, so show in submitEnroll and dismiss
	 * in the task's callbacks act on the same instance.
	 */
	private LoadingDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(AppContext.getInstance().getString(R.string.sending_sms_now));
		}
		return progressDialog;
	}

	public void setCachePhoto(CacheFile cachePhoto) {
		this.cachePhoto = cachePhoto;
	}

	public void setmCacheMusic(CacheFile cacheMusic) {
		this.cacheMusic = cacheMusic;
	}

	public TopTenSignUpSecondControl(Context context) {
		super(context);
	}

	public TopTenSignUpSecondControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initEnrollInfo runs before initViews because initViews reads the name, mobile and avatar
	 * from the profile that initEnrollInfo may replace.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);
		initEnrollInfo();
		initViews();
		// Registers for music state changes so onStateChanged can rebind the media views;
		// onDestroy removes the same listener.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(this);
		}
	}

	@Override
	public void onDestroy() {
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Builds a fresh enrollment from activityId as it stands at this moment, with one photo
	 * message (type 200) and one music message (type 201), both owned by the current user.
	 */
	private void initEnrollInfo() {
		enrollInfo = new EnrollInfo();
		enrollInfo.setActivityId(activityId);
		// the top-ten contest is template 2: its enroll endpoint and message types 200 and 201
		enrollInfo.template = 2;
		// On a newly created EnrollInfo these checks fill in the photo and music messages unless
		// its constructor already provides them.
		if (enrollInfo.getPhoto() == null) {
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.setSpace_type(String.valueOf(0));
			spaceMessage.setMessage_type(String.valueOf(200));
			spaceMessage.setOwner(AccountManager.getUserId());
			spaceMessage.setEnterprise_id(String.valueOf(1));
			enrollInfo.setPhoto(spaceMessage);
		}
		if (enrollInfo.getMusic() == null) {
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.setSpace_type(String.valueOf(0));
			spaceMessage.setMessage_type(String.valueOf(201));
			spaceMessage.setOwner(AccountManager.getUserId());
			spaceMessage.setEnterprise_id(String.valueOf(1));
			enrollInfo.setMusic(spaceMessage);
		}
		// the signed-in student's profile, where one is signed in
		if (AppSession.getProfile() != null) {
			profile = AppSession.getProfile();
		}
	}

	private void initViews() {
		declarationInput = (EditText) findViewById(R.id.id_sign_up_input);
		lengthCounter = (TextView) findViewById(R.id.id_input_length);
		musicContainer = (ViewGroup) findViewById(R.id.id_music);
		shareCheckBox = (TextView) findViewById(R.id.id_check_share);
		renrenShareButton = (ImageView) findViewById(R.id.id_share_to_renren);
		sinaShareButton = (ImageView) findViewById(R.id.id_share_to_sina);
		weChatShareButton = (ImageView) findViewById(R.id.id_share_to_weichat);
		tencentShareButton = (ImageView) findViewById(R.id.id_share_to_tencent);

		avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_space_message_item_avatar);
		TextView name = (TextView) findViewById(R.id.id_sign_up_user_name);
		name.setText(profile.getName());
		TextView tel = (TextView) findViewById(R.id.id_sign_up_user_tel);
		tel.setText(profile.getMobile());
		avatarView.loadAvatar(profile.getAvatar());
		shareCheckBox.setOnClickListener(this);
		renrenShareButton.setOnClickListener(this);
		sinaShareButton.setOnClickListener(this);
		weChatShareButton.setOnClickListener(this);
		tencentShareButton.setOnClickListener(this);
		// The filter and the counter share the limit of 90; for example, typing 12 characters
		// shows "12/90", and the filter stops input at "90/90".
		declarationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(90) });
		declarationInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int count = editable.length();
				lengthCounter.setText(String.valueOf(count) + "/" + 90);
			}
		});
		musicContainer = (ViewGroup) findViewById(R.id.id_music);
		musicContainer.setOnClickListener(this);
		initMediaGroups();
		positiveButton = (Button) findViewById(R.id.id_dialog_custom_positive_btn);
		negativeButton = (Button) findViewById(R.id.id_dialog_custom_negative_btn);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		restoreShareSelection();
	}

	/**
	 * Merges ShareManager's remembered platforms into selectedShares and marks each one, so
	 * earlier selections remain when nothing is remembered.
	 */
	public void restoreShareSelection() {
		List<String> shares = ShareManager.getInstance().getSelectedPlatforms();
		if (shares != null && !shares.isEmpty()) {
			selectedShares.addAll(shares);
			for (String type : selectedShares) {
				View view = getShareView(type);
				setShareSelected(view, true, type);
			}
		}
	}

	/**
	 * Any type that is not "Sina", "Tecent" or "RenRen" falls through to the WeChat button,
	 * including null.
	 */
	public View getShareView(String type) {
		View view = null;
		if ("Sina".equals(type)) {
			view = sinaShareButton;
		} else if ("Tecent".equals(type)) {
			view = tencentShareButton;
		} else if ("RenRen".equals(type)) {
			view = renrenShareButton;
		} else {
			view = weChatShareButton;
		}
		return view;
	}

	private void initMediaGroups() {
		voiceGroup = (ViewGroup) findViewById(R.id.id_message_item_voice_group);
		voiceGroup.findViewById(R.id.id_delete_voice).setOnClickListener(this);

		musicGroup = (ViewGroup) findViewById(R.id.id_message_item_music_group);
		musicGroup.findViewById(R.id.id_delete_music).setOnClickListener(this);

		// Binds the media holder to this control's root view with -1 as its id; updateMediaViews
		// later fills it for music or voice.
		mediaAdapter = new MessageItemHolder(-1, getRootView(), getContext());
	}

	public void restoreState(Bundle state) {
	}

	public void saveState(Bundle state) {
	}

	@Override
	public void onPlayStateChanged(boolean isPlaying, int id, int position) {

	}

	@Override
	public void onProgress(String fileId, long duration) {

	}

	@Override
	public void onComplete(String fileId) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The positive button does not submit; it sets RESULT_OK with the extra
		// top_ten_sign_up_need_finish=1 and closes the activity.
		case R.id.id_dialog_custom_positive_btn: {
			Intent intent = new Intent();
			intent.putExtra("top_ten_sign_up_need_finish", 1);
			((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
			((Activity) getContext()).finish();
			break;
		}
		// The negative button is the submit path, gated by validateInput.
		case R.id.id_dialog_custom_negative_btn: {
			if (validateInput()) {
				submitEnroll();
			}
			break;
		}
		case R.id.id_share_to_sina: {
			toggleShare(sinaShareButton, "Sina");
			break;
		}
		case R.id.id_share_to_tencent: {
			toggleShare(tencentShareButton, "Tecent");
			break;
		}
		case R.id.id_share_to_renren: {
			toggleShare(renrenShareButton, "RenRen");
			break;
		}
		// WeChat never enters selectedShares from a click here; it only shows a not-available
		// toast.
		case R.id.id_share_to_weichat: {
			Toast.makeText(getContext(), R.string.str_not_available_now, Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.id_music: {
			showMusicPicker();
			break;
		}
		case R.id.id_delete_voice:
		// Both delete buttons clear the chosen file the same way: hide both media groups, show the
		// picker area again and reset the holder.
		case R.id.id_delete_music: {
			updateMediaViews(false);
			mediaAdapter.resetViews();
			cacheMusic = null;
			break;
		}
		// Acts as a toggle: with any selection it clears the RenRen, Sina and Tecent choices; with
		// none it reloads the remembered platforms and warns if none remain.
		case R.id.id_check_share: {
			if (!selectedShares.isEmpty()) {
				setShareSelected(renrenShareButton, false, "RenRen");
				setShareSelected(sinaShareButton, false, "Sina");
				setShareSelected(tencentShareButton, false, "Tecent");
			} else {
				restoreShareSelection();
				if (selectedShares.isEmpty()) {
					Toast.makeText(getContext(), R.string.share_select, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Relies on validateInput having run, so cacheMusic is non-null here; it marks the music's
	 * sync file as type "4" before the task copies or re-types it.
	 */
	private void submitEnroll() {
		if (enrollInfo == null) {
			enrollInfo = new EnrollInfo();
		}
		enrollInfo.setMobile(profile.getMobile());
		enrollInfo.setDeclaration(declarationInput.getText().toString());
		enrollInfo.setMusic_name(musicName);
		List<CacheFile> cacheFiles = new ArrayList<CacheFile>();
		cacheMusic.getSyncFile().setType(String.valueOf(4));
		cacheFiles.add(cachePhoto);
		cacheFiles.add(cacheMusic);
		getProgressDialog().show();
		new SignUpTask(getContext(), selectedShares, cacheMusic, cachePhoto, enrollInfo).execute(1);
	}

	/**
	 * Carries its own copies of the files and enrollment, so later changes to the control's fields
	 * do not alter an upload already in progress.
	 */
	private class SignUpTask extends TaskUtils.AsyncTaskBase<Void, Void, Boolean> {

		private Context context;

		protected HashSet<String> shareNetworks;

		private EnrollInfo enrollInfo;

		private CacheFile audioFile;

		private CacheFile photoFile;

		private SignUpTask(Context context, HashSet<String> shares, CacheFile audioFile, CacheFile photoFile, EnrollInfo enrollInfo) {
			this.context = context;
			this.shareNetworks = shares;
			this.audioFile = audioFile;
			this.photoFile = photoFile;
			this.enrollInfo = enrollInfo;
		}

		public Context getContext2() {
			return context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (audioFile != null) {
				// Audio that is not type 6 is copied next to itself under its display name; for
				// example, /x/abc.tmp named song.mp3 becomes /x/song.mp3 and is re-wrapped as a
				// type 4 local file.
				if (audioFile.getType() != 6) {
					// copy the file so that it carries its display name before upload
					File file = new File(audioFile.getLocalPath());
					File newFile = new File(file.getParent() + "/" + audioFile.getName());
					// When the path already ends in the display name, the copy is skipped and the
					// original CacheFile is kept.
					if (!file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
						try {
							FileUtils.copy(file, newFile);
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
						audioFile = CacheFile.createLocalCacheFile(newFile.getAbsolutePath(), -1L, 4);
					}
				} else {
					// Type 6 audio is uploaded in place, only re-typed to "4".
					audioFile.getSyncFile().setType(String.valueOf(4));
				}
				return Boolean.TRUE;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			if (Boolean.TRUE.equals(b)) {
				upload();
			} else {
				getProgressDialog().dismiss();
				Toast.makeText(getContext2(), R.string.error_telecom_sign_up_fail, Toast.LENGTH_LONG).show();
			}
		}

		private void upload() {
			// Order matters to the upload: audio first, then photo.
			List<Object> cacheFiles = new ArrayList<Object>();
			cacheFiles.add(audioFile);
			cacheFiles.add(photoFile);
			UploadManager.getInstance().sendMessage(enrollInfo, (List) cacheFiles, new UploadListener() {
				@Override
				public void onResult(final int status) {
					Logger.debug("AsyncControl", "onUploadComplete " + status);
					// The status callback is posted to the main looper because the dialog, the
					// toasts and finish() must run on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							getProgressDialog().dismiss();
							// 0 is success, -1 is a network error, 650 to 654 each map to their
							// own message, and any other status shows the generic failure.
							switch (status) {
							case 0: {
								Toast.makeText(getContext2(), R.string.top_ten_sign_up_success, Toast.LENGTH_LONG).show();
								((Activity) getContext2()).setResult(Activity.RESULT_CANCELED, new Intent());
								((Activity) getContext2()).finish();
								if (shareNetworks.size() > 0) {
									ShareManager.getInstance().share(AppContext.getInstance().getString(R.string.top_ten_invite_fans_message_other), null, null, null,
											null, shareNetworks, UUID.randomUUID().toString(), true, false, false, null, null);
								}
								break;
							}
							case -1: {
								Toast.makeText(getContext2(), R.string.network_error_try_later, Toast.LENGTH_LONG).show();
								break;
							}
							case 650: {
								Toast.makeText(getContext2(), R.string.error_telecom_activity_declaration_null, Toast.LENGTH_LONG).show();
								break;
							}
							case 651: {
								Toast.makeText(getContext2(), R.string.error_telecom_activity_mobile, Toast.LENGTH_LONG).show();
								break;
							}
							case 652: {
								Toast.makeText(getContext2(), R.string.error_telecom_activity_photo_null, Toast.LENGTH_LONG).show();
								break;
							}
							case 653: {
								Toast.makeText(getContext2(), R.string.error_telecom_activity_music_null, Toast.LENGTH_LONG).show();
								break;
							}
							case 654: {
								Toast.makeText(getContext2(), R.string.error_telecom_activity_has_enrolled, Toast.LENGTH_LONG).show();
								break;
							}
							default: {
								Toast.makeText(getContext2(), R.string.error_telecom_sign_up_fail, Toast.LENGTH_LONG).show();
								break;
							}
							}

						}
					});
				}

				@Override
				public void onProgress(int status) {

				}
			});
		}
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_top_ten_sign_up_next;
	}

	private void showMusicPicker() {
		if (musicPicker == null) {
			musicPicker = new SelectMusicDialog(getContext());
			musicPicker.setDismissListener(this);
		}
		musicPicker.show();
	}

	/**
	 * With show=true it rebinds the holder for the current cacheMusic and hides the picker area;
	 * with false it clears cacheMusic and shows the picker area again.
	 */
	private void updateMediaViews(boolean show) {
		if (show) {
			mediaAdapter.resetViews();
			if (cacheMusic != null) {
				SyncFile syncFile = cacheMusic.getSyncFile();
				// Missing file and message ids are filled with the thread's CPU time in
				// milliseconds, giving the holder non-empty ids to key playback on.
				if (TextUtils.isEmpty(syncFile.getFile_id())) {
					syncFile.setFile_id(String.valueOf(SystemClock.currentThreadTimeMillis()));
				}
				if (TextUtils.isEmpty(syncFile.getMessageId())) {
					syncFile.setMessageId(String.valueOf(SystemClock.currentThreadTimeMillis()));
				}
				// music
				if (syncFile != null && String.valueOf(4).equals(syncFile.getType())) {
					long size = 0;
					try {
						FileMetaData metadata = JsonUtil.getObject(syncFile.getMeta_data(), FileMetaData.class);
						long duration = metadata.getDuration();
						size = metadata.getFileSize();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaAdapter.bindMusic(1, "", size, state, locale, musicPicker != null ? musicPicker.getSelectedFile() : null, syncFile, null);

					voiceGroup.setVisibility(View.GONE);
					musicGroup.setVisibility(View.VISIBLE);
					TextView musicName = (TextView) musicGroup.findViewById(R.id.id_message_item_music_name);
					musicName.setText(cacheMusic.getName());
				} else if (syncFile != null && String.valueOf(6).equals(syncFile.getType())) {
					String duration = "";
					try {
						FileMetaData metadata = JsonUtil.getObject(syncFile.getMeta_data(), FileMetaData.class);
						if (metadata.getDuration() > 0) {
							duration = String.valueOf(metadata.getDuration());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaAdapter.setVoice(syncFile.getLocal_uri(), duration, null);

					voiceGroup.setVisibility(View.VISIBLE);
					musicGroup.setVisibility(View.GONE);
					TextView voiceName = (TextView) voiceGroup.findViewById(R.id.id_message_item_voice_name);
					voiceName.setText(cacheMusic.getName());

				}
				musicContainer.setVisibility(View.GONE);
			}
		} else {
			cacheMusic = null;
			voiceGroup.setVisibility(View.GONE);
			musicGroup.setVisibility(View.GONE);
			musicContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An already bound platform is flipped directly; an unbound one starts login and is selected
	 * only from onSuccess, while an error or cancel only logs and leaves the selection unchanged.
	 */
	public void toggleShare(final View view, final String type) {
		if (ShareManager.getInstance().isBound(type)) {
			setShareSelected(view, !selectedShares.contains(type), type);
		} else {
			ShareManager.getInstance().bind(getContext(), type, new LoginCallback() {
				@Override
				public void onSuccess(String uid) {
					Logger.debug("AsyncControl", "auth success");
					setShareSelected(view, true, type);
				}

				@Override
				public void onError(String message) {
					Logger.error("AsyncControl", "auth fail, message : " + message);
				}

				@Override
				public void onCancel() {
					Logger.debug("AsyncControl", "auth cancel");
				}
			});
		}
	}

	/**
	 * Every change to selectedShares passes through here so the background and the check box icon
	 * stay in step with the set.
	 */
	public void setShareSelected(View view, boolean selected, String type) {
		if (selected) {
			selectedShares.add(type);
			view.setBackgroundResource(R.drawable.bg_button_share_selected);
		} else {
			selectedShares.remove(type);
			view.setBackgroundResource(R.drawable.bg_button_share_unselect);
		}
		updateCheckIcon();
	}

	private void updateCheckIcon() {
		// The check box shows checked when at least one platform is selected.
		shareCheckBox.setCompoundDrawablesWithIntrinsicBounds(selectedShares.isEmpty() ? R.drawable.ic_checkbox_home_nomal
				: R.drawable.ic_checkbox_home_checked, 0, 0, 0);
	}

	/**
	 * Forwards results only while the picker is showing, since it is the only consumer here of
	 * results from the picker's own activities.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (musicPicker != null && musicPicker.isShowing()) {
			musicPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Checks music before the declaration, so only the first problem is reported; a declaration of
	 * spaces alone counts as empty after trim.
	 */
	private boolean validateInput() {
		boolean ok = false;
		if (cacheMusic == null) {
			Toast.makeText(getContext(), R.string.top_ten_sign_up_select_music, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(declarationInput.getText().toString().trim())) {
			Toast.makeText(getContext(), R.string.top_ten_sign_up_slogan_hint, Toast.LENGTH_LONG).show();
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * Stores the playback state and locale that bindMusic reads, then rebinds the media views; the
	 * musicFile argument is not used.
	 */
	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, final com.teltano.loochadroid.cachebean.CacheFile musicFile) {
		this.state = state;
		this.locale = locale;
		updateMediaViews(true);
	}

	public String getActivity_id() {
		return activityId;
	}

	public void setActivity_id(String activity_id) {
		this.activityId = activity_id;
	}

	/**
	 * Fires on every picker dismissal; a selection replaces cacheMusic and musicName, while
	 * dismissing without one keeps the previous choice.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (musicPicker.getSelectedFile() != null) {
			musicName = musicPicker.getSelectedFile().syncFile.getName();
			// the picker's file, as the enrollment's upload takes it
			cacheMusic = new CacheFile(musicPicker.getSelectedFile().localPath, musicPicker.getSelectedFile().syncFile, CacheFile.LOCAL);
			updateMediaViews(true);
		}
	}
}
