/*
 * Drives the screen that starts a campus live broadcast: it gathers a cover image and, for a
 * scheduled broadcast, a second media file, checks the title and start time, and creates the room
 * on the server. An immediate broadcast goes through RoomCreateLoader, whose result reaches
 * handleCreateResult; that may open a share dialog, and once sharing settles launchLiveRoom opens
 * the streaming activity. A scheduled broadcast is uploaded and created on ThreadPool while the
 * screen closes at once. The fields room, startLaunched and shareDialogShown are shared by the
 * confirm handler, the loader callbacks and the share callbacks, so the streaming screen opens at
 * most once per presenter. Pickers report back through onActivityResult by request code, and the
 * cover saved in CampusSettings is reapplied on every resume.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveCoverSelect;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LivePlayerPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveFileSelectView;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareLiveRoomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.vr.R;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.OnFinishListener;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveStartPresenter extends BasePresenter2<LiveFileSelectView> implements LivePlayerPresenter<LiveFileSelectView> {
	/**
	 * File picked under REQUEST_VIDEO_COVER; stop() plays it as a video, and a scheduled start
	 * requires it to have a local path.
	 */
	private CacheFile coverFile = null;
	/**
	 * Cover picked under request 1 or 2, or rebuilt on resume from the saved cover id; a null
	 * value blocks confirm.
	 */
	private CacheFile selectedFile = null;
	/**
	 * Room returned by an immediate creation; launchLiveRoom does nothing while it is null.
	 */
	private VideoRoom room = null;
	/**
	 * Set once launchLiveRoom has fired and never cleared here, so later share results or delayed
	 * tasks cannot open the stream twice.
	 */
	private boolean startLaunched = false;
	/**
	 * True after a share dialog is shown; the next confirm press then launches the room instead of
	 * creating another one.
	 */
	private boolean shareDialogShown = false;
	/**
	 * Nothing shown here changes this field, so play() always opens the cover select screen and
	 * both creation paths pass true as the tag.
	 */
	private boolean shareEnabled = true;
	/**
	 * Runs the delayed room detail load and the delayed finish; it is recreated in initUIData and
	 * cleared in onDestroy.
	 */
	private Handler mainHandler = new Handler();

	@Override
	public void initUIData() {
		super.initUIData();
		// Replaces the handler built with the field, so posts go to the looper current when the UI
		// is initialised.
		mainHandler = new Handler();
	}

	@Override
	public void play() {
		if (!shareEnabled) {
			// Opens the aspect-locked image picker.
			MediaPicker.openImageSelectAspect(getContext(), 1, 4, 3, 1);
		} else {
			Intent intent = new Intent(getContext(), ActCampusLiveCoverSelect.class);
			// Preselects the cover saved earlier, so the select screen can show it.
			if (!TextUtils.isEmpty(CampusSettings.getLiveCoverFileId()))
				intent.putExtra("file_id", CampusSettings.getLiveCoverFileId());
			// Request code 2, handled in onActivityResult, where the chosen cover is saved.
			CampusActivityManager.launchIntentForResult(getContext(), intent, 2);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the saved cover URL again on every resume.
		getView().showFileError(CampusSettings.getLiveCoverUrl());
		// The saved cover id decides selectedFile on each resume: it is reused with only that id
		// set, or cleared when no id is saved.
		if (!TextUtils.isEmpty(CampusSettings.getLiveCoverFileId())) {
			if (selectedFile == null) {
				selectedFile = new CacheFile();
				selectedFile.syncFile = new SyncFile();
			}
			selectedFile.syncFile.file_id = CampusSettings.getLiveCoverFileId();
		} else
			selectedFile = null;
	}


	@Override
	public void pause() {
		// Checked first, so without storage neither the player nor the picker opens.
		if (!FileUtils.hasStorage(true)) {
			ApplicationUtil.showToast(getContext().getString(R.string.no_sdcard),
					Toast.LENGTH_SHORT,
					1);
		} else if (coverFile != null) {
			// A file is already chosen, so it is played instead of choosing again.
			stop();
		} else
			MediaPicker.openImageSelect(getContext(), REQUEST_VIDEO_COVER);
	}


	@Override
	public void stop() {
		// Needs a non-empty URI; the local URL is parsed for the player alongside it.
		if (coverFile != null && !TextUtils.isEmpty(coverFile.getUri()))
			GalleryLauncher.playVideo(getContext(), Uri.parse(coverFile.getLocalUrl()), coverFile.getUri(), false);
	}

	@Override
	public void retry() {
		// Dropping the file makes the next pause() open the picker again and a scheduled confirm
		// fail validation.
		coverFile = null;
		getView().clearSelection();
	}


	@Override
	public void onStreamReady(final String title, final String startTime, boolean live, final String shareKey) {
		// A second confirm press after a share dialog appeared skips validation and creation and
		// opens the room already created; clearing the flag stops a third press from doing the
		// same.
		if (shareDialogShown && room != null && !startLaunched) {
			launchLiveRoom();
			shareDialogShown = false;
		} else {
			// Confirm is disabled during the work, and each early return below enables it again.
			getView().setConfirmClickable(false);
			if (TextUtils.isEmpty(title)) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_input_title, Toast.LENGTH_SHORT);
				getView().setConfirmClickable(true);
				return;
			}
			if (selectedFile == null) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.top_ten_sign_up_select_picture, Toast.LENGTH_SHORT);
				getView().setConfirmClickable(true);
				return;
			}
			Bundle bundle = new Bundle();

			if (live) {
				// The placeholder hint text counts as no time, so a start time left unchanged is
				// rejected like an empty one.
				if (TextUtils.isEmpty(startTime) || TextUtils.equals(startTime, getContext().getString(com.teltano.loochadroid.college.R.string.str_live_start_time))) {
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.live_time_need_input, Toast.LENGTH_SHORT);
					getView().setConfirmClickable(true);
					return;
				} else if (coverFile == null || TextUtils.isEmpty(coverFile.localPath)) {
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.apply_live_type_identifyvideo_input, Toast.LENGTH_SHORT);
					getView().setConfirmClickable(true);
					return;
				} else {
					// Type 2 carries both files and the parsed start time; type 1 below carries
					// only the cover, and RoomCreateLoader reads the same keys back.
					bundle.putInt("type", 2);
					bundle.putSerializable("cacheFileList", selectedFile);
					bundle.putSerializable("cacheFileList1", coverFile);
					bundle.putString("title", title);
					bundle.putLong("start_time", parseStartTime(startTime));
				}
			} else {
				bundle.putInt("type", 1);
				bundle.putSerializable("cacheFileList", selectedFile);
				bundle.putString("title", title);
			}
			bundle.putString("share_key", shareKey);
			bundle.putBoolean("tag", shareEnabled);

			// The scheduled room is uploaded and created off the UI thread while this activity
			// finishes at once. The outcome is recorded through LivePreferences: the order
			// status, flag 1 before the call and 2 on any failure, which is also reported.
			if (live) {
				ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							// The pending status is written before any network work, so a crash
							// mid upload still leaves a record of the attempt.
							CampusSettings.saveLiveOrderStatus(true, "");
							CampusSettings.setFlagByCode(1);
							List<String> list = new ArrayList<>();
							list.add(selectedFile.localPath);
							list.add(coverFile.localPath);
							// Both local paths are uploaded before the room is created, in the
							// order cover then second file.
							UploadFilesUtil.getInstance().startUpload(list);

							// The call runs on the pool thread after the activity has finished, so
							// a successful result is not handed back to the screen.
							ProcessorFactory.getProcessor(LiveRoomApi.class).createVideoRoom(title, parseStartTime(startTime), selectedFile, coverFile, 2, shareEnabled);
						} catch (HttpRequestStatusException e) {
							CampusSettings.saveLiveOrderStatus(false, e.getStatusCode());
							CampusSettings.setFlagByCode(2);
							// Errors are reported through showStartError, which uses the
							// application context because the activity is already gone.
							showStartError(e.getStatusCode());
						} catch (HttpException e) {
							CampusSettings.saveLiveOrderStatus(false, String.valueOf(e.getCode()));
							CampusSettings.setFlagByCode(2);
							showStartError(String.valueOf(e.getCode()));
						} catch (ConnectException e) {
							CampusSettings.saveLiveOrderStatus(false, "-1");
							CampusSettings.setFlagByCode(2);
							showStartError("-1");
						}
					}

				});
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.live_order_submit_tip, Toast.LENGTH_SHORT);
				// Closes at once, without waiting for the background task started above.
				getContext().finish();
			} else {
				// Restarting under the same id replaces any earlier creation request; its result
				// arrives in handleCreateResult.
				restartLoader(com.teltano.loochadroid.college.R.id.id_live_start, bundle, new RoomCreateLoader(getContext(), this));
				showInteractingProgressDialog(com.teltano.loochadroid.college.R.string.uploading_attach_number);
			}
		}

	}

	/**
	 * Maps a server status code to a toast: a few known codes get their own message and any other
	 * gets the generic failure text; "-1" from a lost connection falls to the generic text.
	 */
	private void showStartError(String statusCode) {
		Context context = LoochaApplication.getInstance().getApplicationContext();
		if (TextUtils.equals(statusCode, "93006")) {
			ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.college.R.string.str_live_error_noability), Toast.LENGTH_SHORT);
		} else if (TextUtils.equals(statusCode, "93007")) {
			ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.college.R.string.str_live_error_time), Toast.LENGTH_SHORT);
		} else if (TextUtils.equals(statusCode, "1")) {
			ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.college.R.string.str_store_operation_fail), Toast.LENGTH_SHORT);
		} else if (TextUtils.equals(statusCode, "6")) {
			ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.college.R.string.str_error_6), Toast.LENGTH_SHORT);
		} else
			ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.college.R.string.str_action_failed), Toast.LENGTH_SHORT);
		// Both events are posted after every failure, so subscribers to the send result and to the
		// upload total learn the attempt ended.
		EventBus.getDefault().post(new UploadEvent(BroadcastActions.liveRoomSendResultAction, 1, 100));
		EventBus.getDefault().post(new UploadEvent(BroadcastActions.uploadFileTotalAction, 0, 100));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ share results are delivered through the activity result
		if (waitingQqResult) {
			// Cleared before forwarding, so only the first result after a QQ or Qzone share goes
			// to the Tencent SDK.
			waitingQqResult = false;
			if (shareDialog.getQqShare() != null)
				Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
		// The QQ forwarding above runs even for cancelled results; picker data below is read only
		// on success.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1: {
				// Only the first file of the returned list is used as the cover.
				ArrayList<CacheFile> listResult = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
				if (listResult != null && !listResult.isEmpty()) {
					selectedFile = listResult.get(0);
					getView().showCoverFile(selectedFile);
				}
				break;
			}
			case 2: {
				// The cover select screen returns a single URL string under the same key the
				// pickers use for a list.
				String localUrl = data.getStringExtra("_result_file_list");
				String id = data.getStringExtra("id");
				if (!TextUtils.isEmpty(localUrl))
					getView().showFileError(localUrl);
				if (selectedFile == null) {
					selectedFile = new CacheFile();
					selectedFile.syncFile = new SyncFile();
				}
				// The id is set even when null, and the cover is stored in settings only when both
				// URL and id are present, so onResume restores it only then.
				selectedFile.syncFile.file_id = id;
				if (!TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(id))
					CampusSettings.saveLiveCover(localUrl, id);
				break;
			}
			case REQUEST_VIDEO_COVER: {
				ArrayList<CacheFile> data1 = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
				if (data1 != null && !data1.isEmpty()) {
					// The first returned file becomes the file that pause() plays and a scheduled
					// start uploads.
					coverFile = data1.get(0);
					getView().selectFile(coverFile);
				}
				break;
			}
		}
	}

	/**
	 * The loader is destroyed first so the next confirm press runs a fresh request. Other HTTP
	 * codes re-enable confirm and report a failure unless the loader already did.
	 */
	private void handleCreateResult(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> entityWrapper, int type, final String shareKey) {
		// Destroyed before any branch, so the next confirm press runs a fresh request.
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		if (entityWrapper.getHttpCode() == 200) {
			if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
				// Type 2 is only a confirmation toast and close; type 1 keeps the room and moves
				// on to sharing or launching.
				if (type == 2) {
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.operation_success, Toast.LENGTH_SHORT);
					getContext().finish();
				} else if (type == 1) {
					room = entityWrapper.getEntity();
					try {
						// Space and group shares need the room's message id; without one the room
						// detail is fetched 500 ms later while the room opens now.
						if (TextUtils.equals(shareKey, "group") || TextUtils.equals(shareKey, "Myspace")) {
							if (room.messageId != null && room.messageId > 0) {
								showShareDialog(room, shareKey);
							} else {
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadRoomDetail(room, shareKey);
									}
								}, 500);
								launchLiveRoom();
							}
						} else
							showShareDialog(room, shareKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "93006")) {
				// Each known failure code enables confirm again with its own message; 93013 is
				// treated as success and closes the screen.
				getView().setConfirmClickable(true);
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_error_noability, Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "93007")) {
				getView().setConfirmClickable(true);
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_error_time, Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "1")) {
				getView().setConfirmClickable(true);
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "6")) {
				getView().setConfirmClickable(true);
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_error_6, Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(entityWrapper.getStatusCode(), "93013")) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.operation_success, Toast.LENGTH_SHORT);
				getView().setConfirmClickable(true);
				getContext().finish();
			} else {
				getView().setConfirmClickable(true);
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_action_failed, Toast.LENGTH_SHORT);
			}

		} else {
			getView().setConfirmClickable(true);
			// Non-200 responses show the generic toast only when the wrapper has not already shown
			// an alert.
			if (!entityWrapper.handleAlert)
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_action_failed, Toast.LENGTH_SHORT);
		}
	}

	ShareLiveRoomDialog shareDialog;

	void showShareDialog(final VideoRoom room, final String shareKey) {
		if (!"".equals(shareKey)) {
			// The id and QR code come from the room field, but the source id below comes from the
			// room passed in, which for a detail reload is the freshly fetched room.
			shareDialog = ShareDialogFactory.createShareLiveRoomDialog(getContext(), String.valueOf(this.room.id), this.room.qrcode, 4095, new ShareCallback() {
				@Override
				public void onShareResult(String resultType, Object resultObject) {
					// For third-party targets the room opens only when the share result arrives;
					// space, group and null keys open it from the finish listener instead. The
					// result may come from another thread, hence runOnUiThread.
					if (shareKey != null && !TextUtils.equals("Myspace", shareKey) && !TextUtils.equals("group", shareKey)) {
						getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getView().setConfirmClickable(false);
								launchLiveRoom();
							}
						});
					}
				}

				@Override
				public void onShareResult(String resultType, int resultCode) {
					if (shareKey != null && !TextUtils.equals("Myspace", shareKey) && !TextUtils.equals("group", shareKey)) {
						getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getView().setConfirmClickable(false);
								launchLiveRoom();
							}
						});
					}
				}
			});
			shareDialog.setFetching(false);
			shareDialog.setSourceId(String.valueOf(room.messageId));
			shareDialog.hideCopyOption();
			shareDialog.setFinishListener(new OnFinishListener() {
				@Override
				public void onFinish() {
					// The key picks the share target; space, group and default open the room right
					// away, while the WeChat, Sina and QQ branches wait for the share callback.
					if (shareKey == null) {
						shareDialog.shareToDefault(shareKey);
						getView().setConfirmClickable(true);
						launchLiveRoom();
					} else if (shareKey.equals("Myspace")) {
						shareDialog.shareToSpace(shareKey);
						getView().setConfirmClickable(true);
						launchLiveRoom();
					} else if (shareKey.equals("group")) {
						try {
							shareDialog.shareToGroups(shareKey);
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_live_room_get_error, Toast.LENGTH_SHORT);
						}
						getView().setConfirmClickable(true);
						launchLiveRoom();
					} else if (shareKey.equals("WeiChatSession")) {
						shareDialog.shareToWechatFriend(shareKey);
						getView().setConfirmClickable(true);
					} else if (shareKey.equals("WeiChat")) {
						shareDialog.shareToWechatMoment(shareKey);
						getView().setConfirmClickable(true);
					} else if (shareKey.equals("Sina")) {
						shareDialog.shareToSina(shareKey);
						getView().setConfirmClickable(true);
					} else if (shareKey.equals("QQ")) {
						// Set before sharing so onActivityResult forwards the QQ result to the
						// Tencent SDK.
						waitingQqResult = true;
						shareDialog.shareToQQ(shareKey);
						getView().setConfirmClickable(true);
					} else if (shareKey.equals("QqQzone")) {
						waitingQqResult = true;
						shareDialog.shareToQzone(shareKey);
						getView().setConfirmClickable(true);
					} else if (shareKey.equals("WeiChat")) {
						shareDialog.shareToWechatMoment("WeiChat");
						getView().setConfirmClickable(true);
					}
				}

			});
			shareDialog.setDirectMode(true);
			shareDialog.show();
			// Lets a later confirm press in onStreamReady open the room if no share result ever
			// arrives.
			shareDialogShown = true;
		} else
			launchLiveRoom();
	}

	/**
	 * Synchronized and guarded by startLaunched because callers include share callbacks, the
	 * loader result and delayed tasks.
	 */
	synchronized private void launchLiveRoom() {
		try {
			if (room != null && !startLaunched) {
				startLaunched = true;
				Intent intent = new Intent(getContext(), ActCampusLiveOnOfQiniuSDK.class);
				intent.putExtra("room_id", String.valueOf(room.id));
				intent.putExtra("name", LoochaCookie.getLoginUser().name);
				intent.putExtra("avatar", LoochaCookie.getLoginUser().avatar);
				intent.putExtra("userId", LoochaCookie.getLoginUser().getId());
				intent.putExtra("cover_path", room.getCoverPath());
				intent.putExtra("rtmp_url", room.url);
				intent.putExtra("cacheContent", room);
				// With a switch callback the host decides how to open the stream and this screen
				// stays open; otherwise it starts the activity itself.
				if (switchCallback != null)
					switchCallback.launchIntent(intent);
				else {
					CampusActivityManager.launchIntent(getContext(), intent);
					// Finishes this screen 3000 ms after the stream activity is started; the task
					// is removed if the presenter is destroyed first.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getView().setConfirmClickable(true);
							getContext().finish();
						}
					}, 3000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects "H:M" with a colon. For "14:30" it sets today's date with hour 14 and minute 30,
	 * keeps the current seconds, and returns epoch milliseconds with daylight time ignored.
	 */
	private Long parseStartTime(String startTime) {
		int hour = ConvertUtil.stringToInt(startTime.split(":")[0]);
		int min = ConvertUtil.stringToInt(startTime.split(":")[1]);
		Time time = new Time();
		time.setToNow();
		time.hour = hour;
		time.minute = min;
		return time.toMillis(true);
	}

	private final static int REQUEST_VIDEO_COVER = 33;


	@Override
	public void onDestroy() {
		// Removes pending room detail loads and finishes so none of them runs after destroy.
		mainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private LiveSwitchCallback switchCallback;

	public void setSwitchCallback(LiveSwitchCallback switchCallback) {
		this.switchCallback = switchCallback;
		// Shows the switch button only when a callback is set.
		getView().setSwitchBtnVisible(this.switchCallback != null);
	}

	@Override
	public void release() {
		if (switchCallback != null)
			switchCallback.onSwitch();
	}


	/**
	 * Lets a host screen take over switching away and launching the stream intent.
	 */
	public interface LiveSwitchCallback {
		public void onSwitch();

		public void launchIntent(Intent intent);
	}

	/**
	 * Set when a QQ or Qzone share starts and cleared by the next activity result.
	 */
	boolean waitingQqResult = false;

	/**
	 * Reloads the room, so a message id issued after creation can be used for the space or group
	 * share.
	 */
	void loadRoomDetail(VideoRoom room, String shareKey) {
		Bundle bundle = new Bundle();
		bundle.putString("room_id", String.valueOf(room.id));
		bundle.putString("share_key", shareKey);
		restartLoader(com.teltano.loochadroid.R.id.id_desc, bundle, new RoomInfoLoader(getContext(), this));
	}

	private void handleRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> entityWrapper, String shareKey) {
		// A failed or id-less reload still opens the room, since launchLiveRoom does nothing once
		// started.
		destroyLoader(loader.getId());
		if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
			VideoRoom videoRoom = entityWrapper.getEntity();
			if (videoRoom != null && videoRoom.messageId != null && videoRoom.messageId > 0) {
				showShareDialog(videoRoom, shareKey);
			} else {
				launchLiveRoom();
			}
		} else {
			launchLiveRoom();
		}
	}

	/**
	 * Loads one room by the id in its bundle and hands the result with the share key to
	 * handleRoomLoaded.
	 */
	static class RoomInfoLoader extends HTTPDataLoader {

		public RoomInfoLoader(Context context, LiveStartPresenter presenter) {
			super(context, presenter);
		}

		public VideoRoom loadRoom() throws ConnectException, HttpException, HttpRequestStatusException {
			String roomId = getBundleArgs().getString("room_id");
			return ProcessorFactory.getProcessor(LiveRoomApi.class).getVideoRoom(roomId);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return loadRoom();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// Casts the untyped result and forwards it to the typed overload, so both entry points
			// share one handler.
			onLoadFinished(loader, (EntityWrapper) data);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper result) {
			// The base class handles the result before the presenter sees it.
			super.onLoadFinished(loader, result);
			String shareKey = getBundleArgs().getString("share_key");
			((LiveStartPresenter) getPresenter()).handleRoomLoaded(loader, result, shareKey);
		}
	}

	/**
	 * Creates a room from the bundle written in onStreamReady; its keys must stay in step with
	 * that method.
	 */
	static class RoomCreateLoader extends HTTPDataLoader {

		public RoomCreateLoader(Context context, LiveStartPresenter presenter) {
			super(context, presenter);
		}

		public VideoRoom createRoom() throws ConnectException, HttpException, HttpRequestStatusException {
			VideoRoom room;
			int type = getBundleArgs().getInt("type");
			String title = getBundleArgs().getString("title");
			CacheFile selectedFile = (CacheFile) getBundleArgs().getSerializable("cacheFileList");
			boolean tag = getBundleArgs().getBoolean("tag");
			if (type == 1) {
				// Type 1 starts now, with no second file.
				room = ProcessorFactory.getProcessor(LiveRoomApi.class).createVideoRoom(title, System.currentTimeMillis(), selectedFile, null, type, tag);
			} else {
				CacheFile coverFile = (CacheFile) getBundleArgs().getSerializable("cacheFileList1");
				// Reads the start time parsed earlier with parseStartTime.
				Long startTime = getBundleArgs().getLong("start_time");
				room = ProcessorFactory.getProcessor(LiveRoomApi.class).createVideoRoom(title, startTime, selectedFile, coverFile, type, tag);
			}
			return room;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return createRoom();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			onLoadFinished(loader, (EntityWrapper) data);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper result) {
			// Passes type and share key from the same bundle, so handleCreateResult knows which
			// branch created the room.
			super.onLoadFinished(loader, result);
			((LiveStartPresenter) getPresenter()).handleCreateResult(loader, result, getBundleArgs().getInt("type"), getBundleArgs().getString("share_key"));
		}
	}
}
