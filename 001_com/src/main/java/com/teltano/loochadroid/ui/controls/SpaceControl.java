/*
 * Shows the header of a user's campus space and keeps it current. `setUserId` decides whether the
 * space is the viewer's own, inflates the matching header variant into a `ViewStub`, starts the
 * stats load and triggers the profile query. `onCursorLoaded` then fills the profile views from
 * the first row and starts the realtime-info and photo-wall tasks. Two content observers, a
 * broadcast receiver and the activity-result handler refresh parts of the display later. Clicks
 * are routed by view id to activities or to the weakly held `SpaceMessageStudentControl`.
 * `release` undoes what `init` registers.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActAvatarEditor;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpacePhotoProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActPraiseList;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.task.SetFriendAliasTask;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.college.ui.ActCampusMessage;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureList;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.ProviderUris;

import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.Toaster;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NumberUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Several fields are shared between the UI thread and background tasks: `userId`, `isOwnSpace`,
 * the profile strings, `visibility` and the counters. Tasks read them in `doInBackground` and
 * write views only in `onPostExecute`.
 */
public class SpaceControl extends AbstractAsyncLinearControl implements DialogInterface.OnDismissListener, View.OnClickListener, PhotoChangeLoadableImageView.OnPhotoChangeListener {
	public PhotoChangeLoadableImageView photoView;
	protected String userId;
	protected boolean isOwnSpace;
	/**
	 * Mirrors the number shown in `logsNumView` so the upload receiver can add one and
	 * `setInitPending` can test for zero.
	 */
	private int logsCount = 0;
	protected String nickname;
	protected String realName;
	protected String avatarUrl;
	protected String smallAvatarUrl;
	protected String signature;
	protected String audioUrl;
	/**
	 * Stays -1 until the profile cursor supplies `_visible`. With -1, `canAccessSpace` refuses
	 * other users' spaces without showing a toast.
	 */
	protected int visibility = -1;

	/**
	 * Set from the `_flag` column in `onCursorLoaded`. It decides whether the online marker shows
	 * and is copied into `ChatFriend.official` on every click.
	 */
	private boolean flagEnabled;
	private boolean praised;
	private int relationCount;
	private int leaveMessageCount;
	private TextView constellationView;
	private UserAvatarView avatarView;
	private View onlineView;
	private TextView nameView;
	private View remarkView;
	private ImageView sexView;
	private LevelView levelView;
	private TextView honoraryView;
	private TextView creditView;
	private ImageView voiceIconView;
	private ProgressBar voiceSeekBar;

	private TextView logsNumView;
	private TextView collectionView;
	private TextView signatureView;
	private TextView groupView;
	private TextView giftView;
	private TextView praiseView;
	private TextView loveView;
	private TextView messageView;
	private View dailyOtherView;
	private View dailyWriteView;
	private View dailyCreditView;
	private TextView emptyLogsView;
	private RelativeLayout nameRegion;
	private View signatureRegion;

	private ViewStub blurViewStub;
	private RealtimeInfoTask realtimeTask;
	private PhotoLoadTask photoTask;
	private SpaceInfoTask infoTask;
	private SpaceVoiceDialog voiceDialog;
	/**
	 * Held weakly so this header does not keep the message list control alive. Every use checks
	 * both the reference and its target for null.
	 */
	private WeakReference<SpaceMessageStudentControl> studentRef;
	private RelativeLayout containerView;

	public SpaceControl(Context context) {
		super(context);
	}

	public SpaceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserId(String userId) {
		this.userId = userId;
		// isOwnSpace must be set before initViews, which inflates a different layout depending on
		// it. A ViewStub can inflate only once, so this method must run only once per control.
		// AccountManager.getUserId() must not return null.
		isOwnSpace = AccountManager.getUserId().equals(userId);

		initViews();

		if (!isOwnSpace) {
			new SpaceVisitTask().execute(userId);
		}

		if (!StringUtils.isEmpty(this.userId)) {
			refreshAfterQuery();
		}
	}

	/**
	 * 设置动态控制器的引用
	 */
	public void setSpaceMessageStudentControlRef(SpaceMessageStudentControl studentRef) {
		this.studentRef = new WeakReference<SpaceMessageStudentControl>(studentRef);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_control;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// 1 is `LinearLayout.VERTICAL`.
		setOrientation(1);
		voiceSeekBar = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
		voiceIconView = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
		emptyLogsView = (TextView) findViewById(R.id.id_text_space_log_empty);
		logsNumView = (TextView) findViewById(R.id.id_campus_space_logs_num);
		blurViewStub = (ViewStub) findViewById(com.teltano.loochashareutil.R.id.editor_emoflipper_stub);
		containerView = (RelativeLayout) findViewById(R.id.id_loocha_container);
		photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_loocha_space_cover);

		// Views that only exist after the stub is inflated are still null here and are skipped by
		// `setOnClickListener`. `initViews` wires them once the stub is inflated.
		setOnClickListener(findViewById(R.id.id_loocha_space_cover), remarkView, voiceIconView);
		photoView.setOnPhotoChangeListener(this);

		// `profileObserver` watches the photo-wall URI and reloads the cover photos.
		// `spaceObserver` watches the profile URI and re-runs the profile query. These
		// registrations and the receiver must be undone exactly once in `release`.
		getContext().getContentResolver().registerContentObserver(ProviderUris.PHOTO_WALL_URI, true, profileObserver);
		getContext().getContentResolver().registerContentObserver(ProviderUris.PROFILE_URI, true, spaceObserver);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.spaceMessageUploadResultAction);
		getContext().registerReceiver(receiver, filter);
	}

	/**
	 * Inflates one of two header layouts into `blurViewStub`. For the owner it binds the fuller
	 * set of fields (level, honorary title, constellation, credit, love count, signature). For
	 * others it binds only avatar, name and sex. Fields not bound stay null, and every updater
	 * checks for that. It ends by loading the counters with `resetOnStart` true, so they show "0"
	 * until the server answers.
	 */
	private void initViews() {
		collectionView = (TextView) findViewById(R.id.id_space_control_collection);
		messageView = (TextView) findViewById(R.id.id_space_control_leve_message);
		giftView = (TextView) findViewById(R.id.id_space_control_gift);
		praiseView = (TextView) findViewById(R.id.id_space_control_praise);
		groupView = (TextView) findViewById(R.id.id_space_control_group);

		dailyOtherView = findViewById(R.id.id_campus_daily_record_other);
		dailyWriteView = findViewById(R.id.id_campus_daily_record_write);
		dailyCreditView = findViewById(R.id.id_campus_daily_record_credit);

		if (isOwnSpace) {
			blurViewStub.setLayoutResource(R.layout.college_layout_myspace_control_blurview);
			View myspaceView = blurViewStub.inflate();
			avatarView = (UserAvatarView) myspaceView.findViewById(R.id.id_loocha_item_avatar);
			nameRegion = (RelativeLayout) myspaceView.findViewById(R.id.id_name_region);
			onlineView = myspaceView.findViewById(R.id.id_loocha_item_online);
			nameView = (TextView) myspaceView.findViewById(R.id.id_loocha_item_name);
			remarkView = myspaceView.findViewById(R.id.id_loocha_item_remark);
			sexView = (ImageView) myspaceView.findViewById(R.id.id_loocha_item_sex);
			levelView = (LevelView) myspaceView.findViewById(R.id.id_campus_level);
			honoraryView = (TextView) myspaceView.findViewById(R.id.id_campus_honorary);
			constellationView = (TextView) myspaceView.findViewById(R.id.id_campus_constellation);
			creditView = (TextView) myspaceView.findViewById(R.id.id_campus_credit);
			loveView = (TextView) myspaceView.findViewById(R.id.id_campus_love);

			signatureRegion = myspaceView.findViewById(R.id.id_space_signature);
			signatureView = (TextView) myspaceView.findViewById(R.id.id_space_control_signature);
			// The owner sees write and credit actions plus praise. Visitors see the other-record
			// entry instead, and the group entry stays visible for them.
			dailyOtherView.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
			dailyWriteView.setVisibility(View.VISIBLE);
			dailyCreditView.setVisibility(View.VISIBLE);
			praiseView.setVisibility(View.VISIBLE);
			
		} else {
			blurViewStub.setLayoutResource(R.layout.layout_otherspace_control_blurview);
			View profileView = blurViewStub.inflate();
			avatarView = (UserAvatarView) profileView.findViewById(R.id.id_loocha_item_avatar);
			nameView = (TextView) profileView.findViewById(R.id.id_loocha_item_name);
			sexView = (ImageView) profileView.findViewById(R.id.id_loocha_item_sex);
			nameRegion = (RelativeLayout) profileView.findViewById(R.id.id_name_region);

			dailyOtherView.setVisibility(View.VISIBLE);
			dailyWriteView.setVisibility(View.GONE);
			dailyCreditView.setVisibility(View.GONE);
		}
		setOnClickListener(signatureRegion, remarkView, groupView, praiseView, giftView, messageView, dailyWriteView, dailyCreditView, collectionView, avatarView);
		loadSpaceStats(true);
	}

	/**
	 * Null views are ignored, so callers may pass fields that the current layout variant never
	 * bound.
	 */
	private void setOnClickListener(View... views) {
		for (View v : views) {
			if (null != v) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Built fresh on each click from the current profile fields, so it reflects the latest
		// cursor data. Only the gift branch uses it.
		ChatFriend mProvider = new ChatFriend(userId, nickname, avatarUrl);
		mProvider.official = flagEnabled;
		if (v.getId() == R.id.id_loocha_space_cover) {
			// The photo-wall editor opens for the owner always, and for visitors only when no
			// cover photo is loaded. A visitor tapping existing photos does nothing here.
			if (isOwnSpace || photoView.isEmpty()) {
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				if (!isOwnSpace) {
					intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
				}
				intent.putExtra("userId", userId);
				getContext().startActivity(intent);
			}
			return;
		}
		if (v.getId() == R.id.id_loocha_item_avatar) {
			// Both avatar URLs are needed: the small one is used as `uri` and `local_uri`, the
			// large one as `sub_uri`. This branch has no return, but no later id check can match
			// the avatar id.
			if (!StringUtils.isEmpty(avatarUrl) && !StringUtils.isEmpty(smallAvatarUrl)) {
				ArrayList<SyncFile> imageList = new ArrayList<SyncFile>();
				SyncFile file = new SyncFile();
				file.uri = smallAvatarUrl;
				file.sub_uri = avatarUrl;
				file.local_uri = smallAvatarUrl;
				file.type = String.valueOf(3);
				imageList.add(file);
				openGallery(imageList);
			}
		}
		if (v.getId() == R.id.id_loocha_item_remark) {
			if (!StringUtils.isEmpty(nickname)) {
				Friend friend = new Friend();
				// The `Friend` passed to the edit screen starts with alias equal to the name.
				// `handleActivityResult` (request 50) sets an alias only if the returned alias
				// differs from the name.
				friend.setId("0");
				friend.friend = userId;
				friend.name = nickname;
				friend.alias = nickname;
				Intent intent = new Intent(getContext(), ActCampusEdit.class);
				intent.putExtra("friend", friend);
				startActivityForResult(intent, 50);
			}
			return;
		}
		if (v.getId() == com.teltano.loochashareutil.R.id.id_message_item_voice_icon) {
			if (isOwnSpace) {
				// The owner gets the record dialog preset with the current voice URL. Its
				// dismissal is handled in `onDismiss`. Visitors play the URL that `updateVoice`
				// stored in the icon's tag.
				getSpaceVoiceDialog().setAudioPath(audioUrl);
				getSpaceVoiceDialog().show();
			} else {
				String audioUrl = (String) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				playVoice(audioUrl, getContext());
			}
			return;
		}
		if (v.getId() == R.id.id_space_control_praise) {
			if (isOwnSpace) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ActPraiseList.class);
				intent.putExtra("is_from_myspace_praise", true);
				getContext().startActivity(intent);
			}
			return;
		}
		if (v.getId() == R.id.id_space_signature) {
			if (isOwnSpace) {
				Intent intent = new Intent(getContext(), ActTextSend.class);
				intent.putExtra("space_owner_id", userId);
				intent.putExtra("space_type", String.valueOf(0));
				intent.putExtra("message_type", String.valueOf(1000));
				intent.putExtra("enterprise_id", "1");
				intent.putExtra("space_title", getResources().getString(R.string.str_space_signature_title));
				intent.putExtra("content_text", signature);
				startActivityForResult(intent, 36);
			} else {
				Intent intent = new Intent(AppContext.getInstance(), ActCampusSignatureList.class);
				intent.putExtra("userId", userId);
				getContext().startActivity(intent);
			}
			return;
		}
		if (v.getId() == R.id.id_space_control_group) {
			try {
				// The tag is the count string stored by `setGroupModule`. A "0" count shows a
				// toast and stops. If the tag is missing or not numeric, the exception is only
				// logged and the access check below still runs.
				if (Integer.parseInt((String) v.getTag(R.id.group_count)) == 0) {
					Toaster.show(getContext(), R.string.has_no_group, 0, 1);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (canAccessSpace()) {
				Intent intent = new Intent(getContext(), ActCampusGroupsList.class);
				intent.putExtra("userId", userId);
				CampusActivityManager.launchIntent(getContext(), intent);
			}

			return;
		}
		if (v.getId() == R.id.id_space_control_collection) {
			Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
			String title = getContext().getString(R.string.other_fragments_collection);
			intent.putExtra("title", isOwnSpace ? getContext().getString(R.string.my_fragments_collection) : title);
			intent.putExtra("back", true);
			// Example for user "42" viewing their own space:
			// `jigsaw/detail.html?user_id=42&self=true&` followed by the shared query part from
			// `AppConstants`.
			String url = "jigsaw/detail.html?user_id=" + userId;
			url += "&self=" + String.valueOf(isOwnSpace);
			url += "&" + AppConstants.getQueryMiddle();
			intent.putExtra("intent_url", url);
			getContext().startActivity(intent);
			return;
		}

		if (v.getId() == R.id.id_campus_daily_record_write) {
			// Does nothing if the message list control was never set or has been collected.
			if (null != studentRef && null != studentRef.get()) {
				studentRef.get().openSendMessage();
			}
			return;
		}
		if (v.getId() == R.id.id_campus_daily_record_credit) {
			if (null != studentRef && null != studentRef.get()) {
				studentRef.get().receiveAllCredit();
			}
			return;
		}

		if (v.getId() == R.id.id_space_control_gift) {
			Intent intent = new Intent(getContext(), ActCampusGiftList.class);
			// The visitor's gift list also gets the `ChatFriend`, so gifts can be addressed to
			// this user. Request code 8 makes `handleActivityResult` reload the counters
			// afterwards.
			intent.putExtra("cache_user", mProvider.getCacheUser());
			if (!isOwnSpace) {
				intent.putExtra("chat_friend", mProvider);
			}
			startActivityForResult(intent, 8);
			return;
		}

		if (v.getId() == R.id.id_space_control_leve_message) {
			if (canAccessSpace()) {
				Intent intent = new Intent(getContext(), ActCampusMessage.class);
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 8);
			}
			return;
		}
	}

	/**
	 * Must run once, after `init`, because `unregisterReceiver` expects the receiver registered
	 * there. Cancelled tasks are dropped so a later load can create new ones.
	 */
	@Override
	public void release() {
		super.release();

		if (this.profileObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(profileObserver);
		}

		if (spaceObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(spaceObserver);
		}

		if (photoView != null) {
			photoView.release();
		}

		if (realtimeTask != null && !realtimeTask.isCancelled()) {
			realtimeTask.cancel(true);
			realtimeTask = null;
		}

		if (photoTask != null && !photoTask.isCancelled()) {
			photoTask.cancel(true);
			photoTask = null;
		}
		getContext().unregisterReceiver(receiver);
	}

	/**
	 * A result code of -1 is `Activity.RESULT_OK`; any other result is ignored. Request codes: 36
	 * is the signature editor, 40 is the gallery or avatar editor opened by `openGallery`, 50 is
	 * the alias editor, and 8 is the gift or message list.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == -1) {

			if (requestCode == 36 && null != data) {
				String signature = data.getStringExtra("input_text");
				if (!StringUtils.isEmpty(signature)) {
					// Sent in the background; `SendMoodTask.handleResult` updates the signature
					// view only when the server answers "0".
					new SendMoodTask().execute(signature);
				}
			} else if (requestCode == 40) {
				ArrayList<String> audioList = data.getStringArrayListExtra("_result_file_list");
				// The first path of the returned file list is saved as the profile's audio URL
				// through `UploadManager`.
				saveProfileAudio(audioList.get(0));
			} else if (requestCode == 50) {
				final Friend friend = (Friend) data.getSerializableExtra("friend");
				if (!StringUtils.isEmpty(friend.alias) && !friend.alias.equals(friend.name)) {
					new SetFriendAliasTask(new SetFriendAliasTask.AliasResultListener() {
						@Override
						public void onAliasSet() {
							if (friend != null && friend.alias != null) {
								// The new alias replaces `nickname` only after the server confirms
								// it. A failure leaves the displayed name unchanged.
								nickname = friend.alias;
								updateName();
							}
						}

						@Override
						public void onAliasFailed() {

						}
					}).startSetAlias(friend);
				}
			} else if (requestCode == 8) {
				// `resetOnStart` false keeps the current numbers on screen until fresh ones
				// arrive.
				loadSpaceStats(false);
			}
		}
	}

	@Override
	public int getAsyncQueryToken() {
		return 3200;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PROFILE_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3201;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.PROFILE_UPDATE_URI;
	}

	@Override
	public void buildSelectionArgs() {
		// Selection arguments for the profile query are the user id followed by the string "true".
		selectionArgs.clear();
		selectionArgs.add(userId);
		selectionArgs.add(String.valueOf(true));
	}

	@Override
	protected void onUpdateDone(int type, boolean fromCache) {
		super.onUpdateDone(type, fromCache);
		// -1 is the update failure type here and produces the generic network-error toast.
		if (type == -1) {
			Toaster.show(AppContext.getInstance(), AppContext.getInstance().getResources().getString(com.xinli.portalclient.R.string.network_error_try_later), 0);
		}
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		// Only the first row is used. The cursor is closed here whether or not it had a row.
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				nickname = cursor.getString(cursor.getColumnIndex("_name"));
				realName = cursor.getString(cursor.getColumnIndex("_real_name"));
				avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
				smallAvatarUrl = cursor.getString(cursor.getColumnIndex("_savatar"));
				audioUrl = cursor.getString(cursor.getColumnIndex("_audio_url"));
				int gender = cursor.getInt(cursor.getColumnIndex("_gender"));
				signature = cursor.getString(cursor.getColumnIndex("_signature"));
				String constellationId = cursor.getString(cursor.getColumnIndex("_constellation"));
				String creditId = cursor.getString(cursor.getColumnIndex("_birthday"));
				long level = cursor.getLong(cursor.getColumnIndex("_level"));
				String honoraryTitle = cursor.getString(cursor.getColumnIndex("_honorary_title"));
				long credit = cursor.getLong(cursor.getColumnIndex("_credit"));
				visibility = cursor.getInt(cursor.getColumnIndex("_visible"));

				int flagIndex = cursor.getColumnIndex("_flag");
				// If the projection has no `_flag` column, the flag falls back to "0".
				String flag = flagIndex == -1 ? "0" : cursor.getString(flagIndex);
				flagEnabled = ProcessorFactory.getProcessor(FriendProcessor.class).isFriend(flag);
				if (null != studentRef && null != studentRef.get()) {
					studentRef.get().setOfficial(flagEnabled);
				}
				// The constellation column is used if present; otherwise one is derived from the
				// `_birthday` millisecond value. `updateConstellation` only draws it in the
				// owner's layout.
				updateConstellation(constellationId, creditId);
				updateName();
				loadAvatar();
				updateOnlineState();
				setGender(gender);
				updateLevel(level, honoraryTitle);
				updateSignature();
				updateVoice();
				if (isOwnSpace) {
					updateCredit(String.valueOf(credit), null, null);
				} else {
					if (!StringUtils.isEmpty(constellationId)) {
						updateCredit(null, constellationId, null);
					} else if (!StringUtils.isEmpty(creditId)) {
						updateCredit(null, null, creditId);
					}
				}
				// Each successful profile load also refreshes realtime data and the photo wall.
				// Both start only if no earlier task of the same kind is still running.
				getRealtimeInfo();
				loadSpaceInfo(true);
			}
			cursor.close();
		}

		// A refresh requested while this query was in flight is replayed now, so the pending flag
		// is cleared before re-querying.
		if (refreshPending) {
			refreshPending = false;
			refreshAfterQuery();
		}
	}

	/**
	 * 是否能访问当前空间
	 * 
	 * @return
	 */
	protected boolean canAccessSpace() {
		// Visibility 1 opens another user's space, and 0 shows the "limited" toast. Any other
		// value, including the initial -1, returns false silently.
		if ((isOwnSpace || visibility == 1)) {
			return true;
		} else if (visibility == 0) {
			Toaster.show(AppContext.getInstance(), R.string.space_limit, 0, 1);
		}

		return false;
	}

	private void loadAvatar() {
		if (avatarView != null) {
			// System accounts always show the launcher icon instead of a loaded avatar.
			if (AccountManager.isSystemUser(userId)) {
				avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
			} else {
				avatarView.setAvatar(avatarUrl);
			}
		}
	}

	private void updateOnlineState() {
		if (onlineView != null) {
			onlineView.setVisibility(flagEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置星座
	 * 
	 * @param constellationId
	 * @param creditId
	 */
	private void updateConstellation(String constellationId, String creditId) {
		if (!StringUtils.isEmpty(constellationId)) {
			// A non-numeric constellation id throws `NumberFormatException` from here into
			// `onCursorLoaded`.
			Constellation _constellation = Constellation.fromIndex(Integer.parseInt(constellationId));
			if (_constellation != null && isOwnSpace) {
				constellationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(_constellation.getIconRes()), null, null, null);
				constellationView.setText(_constellation.getName());
			}
		} else if (!StringUtils.isEmpty(creditId)) {
			Constellation _constellation = Constellation.fromTimeMillis(Long.parseLong(creditId));
			if (_constellation != null && isOwnSpace) {
				constellationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(_constellation.getIconRes()), null, null, null);
				constellationView.setText(_constellation.getName());
			}
		}
	}

	private void updateName() {
		if (nameView == null) {
			return;
		}

		// With a real name, the text is "real(nick)": realName "A" and nickname "b" give "A(b)".
		// Otherwise the display name comes from `CacheUser`.
		if (!TextUtils.isEmpty(realName)) {
			nameView.setText(realName + "(" + nickname + ")");
		} else {
			CacheUser mUser = new CacheUser(userId, nickname, avatarUrl);
			nameView.setText(mUser.getDisplayName());
		}
		LoochaNavigation.setVerifyNameText(nameView, userId);
	}

	private void setGender(int gender) {
		// 性别
		sexView.setVisibility(View.VISIBLE);
		if (1 == gender) {
			sexView.setImageResource(R.drawable.ic_boy_blue);
		} else if (2 == gender) {
			sexView.setImageResource(R.drawable.ic_girl_red);
		} else {
			// `INVISIBLE` rather than `GONE`, so the name row keeps its layout space when the
			// gender is unknown.
			sexView.setVisibility(View.INVISIBLE);
		}
	}

	private void updateVoice() {
		if (isOwnSpace) {
			voiceIconView.setImageResource(R.drawable.bg_voice_introduce);
		} else {
			if (!StringUtils.isEmpty(audioUrl)) {
				voiceIconView.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
				// The tag carries the URL that `onClick` plays for visitors. If the player already
				// holds this URL, polling resumes so the progress bar matches playback after a
				// profile reload.
				voiceIconView.setTag(com.teltano.loochadroid.R.id.indexPosition, audioUrl);
				String voiceUrl = AudioPlayer.getInstance().getUrl();
				if (!StringUtils.isEmpty(voiceUrl) && audioUrl.equals(voiceUrl) && voiceProgressRunnable != null) {
					post(voiceProgressRunnable);
				}
			}
		}
	}

	private void setPraiseCount(String praises) {
		// Praise is shown only in the owner's layout, so a visitor's praise values are never
		// drawn.
		if (praiseView != null && isOwnSpace) {
			praiseView.setVisibility(View.VISIBLE);
			setModuleText(praiseView, R.string.space_praise, praises);
		}
	}

	private void updateLevel(long level, String honoraryTitle) {
		if (levelView != null && isOwnSpace) {
			levelView.setVisibility(View.VISIBLE);
			// The level is narrowed from `long` to `int` for `LevelView`.
			levelView.setLevel((int) level);
		}

		if (honoraryView != null && isOwnSpace) {
			honoraryView.setVisibility(View.VISIBLE);
			honoraryView.setText(honoraryTitle);
		}
	}

	/**
	 * 设置积分
	 * 
	 * @param creditString
	 * @param creditIdInt
	 * @param creditIdLong
	 */
	private void updateCredit(String creditString, String creditIdInt, String creditIdLong) {
		// The credit row exists only for the owner. The first non-empty argument wins: a credit
		// number, then a constellation index, then a birthday in milliseconds converted to a
		// constellation.
		if (creditView != null && isOwnSpace) {
			creditView.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(creditString)) {
				creditView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_space_credit), null, null, null);
				creditView.setText(creditString);
			} else if (!StringUtils.isEmpty(creditIdInt)) {
				Constellation _credit = Constellation.fromIndex(Integer.parseInt(creditIdInt));
				if (_credit != null) {
					creditView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(_credit.getIconRes()), null, null, null);
					creditView.setText(_credit.getName());
				}
			} else if (!StringUtils.isEmpty(creditIdLong)) {
				Constellation _credit = Constellation.fromTimeMillis(Long.parseLong(creditIdLong));
				if (_credit != null) {
					creditView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(_credit.getIconRes()), null, null, null);
					creditView.setText(_credit.getName());
				}
			}
		}
	}

	private void updateSignature() {
		if (signatureView != null) {
			if (StringUtils.isEmpty(signature)) {
				signatureView.setText(isOwnSpace ? R.string.str_space_signature_owner_default : R.string.str_space_signature_default);
			} else {
				signatureView.setText(signature);
			}
		}
	}

	private void updateRelationCount() {
		if (isOwnSpace && loveView != null) {

			// Shows the last value from `RealtimeInfoTask`, or 0 before any successful fetch.
			loveView.setText(String.valueOf(relationCount));
		}
	}

	private void setGroupModule(String text) {
		if (groupView != null) {
			setModuleText(groupView, R.string.space_group, text);
			// `onClick` reads this tag to refuse opening an empty group list.
			groupView.setTag(R.id.group_count, text);
		}
	}

	private void setGiftModule(String text) {
		if (giftView != null) {
			setModuleText(giftView, R.string.space_handler_gift, text);
		}
	}

	private void setMessageModule(String text) {
		if (messageView != null) {
			// Kept as a number so the upload receiver can add one for each new leave message.
			leaveMessageCount = NumberUtils.parseInt(text);
			setModuleText(messageView, R.string.space_leave_message, text);
		}
	}

	/**
	 * Formats a counter label and tracks how many columns the module row needs. The column count
	 * is the text length clamped to 4..5, but never below the current `moduleCount`, so it can
	 * only grow. Example: `moduleCount` 4 and text "123456" (length 6) give max(4, min(5, max(4,
	 * 6))) = 5. `moduleCount` becomes 5 and `refreshModules` re-formats the other modules. The
	 * text and column count are kept in tags for that re-run.
	 */
	private void setModuleText(TextView textView, int strId, String text) {
		String str = String.format(getResources().getString(strId), text);
		new SpannableString(str);

		int len = text.length();
		int num = Math.max(moduleCount, Math.min(maxModuleCount, Math.max(minModuleCount, len)));
		int parentW = textView.getWidth();
		// Before layout the view width is 0, so the width derived from the screen is used instead.
		if (parentW == 0) {
			parentW = getModuleItemWidth();
		}
		int w = parentW / num;
		int textSize = getResources().getDimensionPixelSize(R.dimen.dimens_space_module_text_size);
		textView.setText(str);
		textView.setTag(R.id.tag_first, text);
		textView.setTag(R.id.tag_second, Integer.valueOf(num));
		if (num != moduleCount) {
			moduleCount = num;
			refreshModules();
		}
	}

	/**
	 * moduleCount改变,刷新布局
	 */
	private void refreshModules() {
		String giftStr = (String) giftView.getTag(R.id.tag_first);
		Integer giftNum = (Integer) giftView.getTag(R.id.tag_second);
		if (giftStr != null && giftNum != null && giftNum.intValue() != moduleCount) {
			setGiftModule(giftStr);
		}
		String groupStr = (String) groupView.getTag(R.id.tag_first);
		Integer groupNum = (Integer) groupView.getTag(R.id.tag_second);
		if (groupStr != null && groupNum != null && groupNum.intValue() != moduleCount) {
			setGroupModule(groupStr);
		}

		String messageStr = (String) messageView.getTag(R.id.tag_first);
		Integer messageNum = (Integer) messageView.getTag(R.id.tag_second);
		if (messageStr != null && messageNum != null && messageNum.intValue() != moduleCount) {
			setMessageModule(messageStr);
		}

		String praiseStr = (String) praiseView.getTag(R.id.tag_first);
		Integer praiseNum = (Integer) praiseView.getTag(R.id.tag_second);
		if (praiseStr != null && praiseNum != null && praiseNum.intValue() != moduleCount) {
			setPraiseCount(praiseStr);
		}
	}

	/**
	 * Wraps each `SyncFile` in a `CacheFile`, using its hash code as the database id. The owner
	 * gets the avatar editor and others get the gallery browser. Downloading is allowed only when
	 * viewing one's own space.
	 */
	private void openGallery(ArrayList<SyncFile> imageList) {
		ArrayList<CacheFile> cacheFileList = new ArrayList<CacheFile>();
		for (SyncFile sf : imageList) {
			CacheFile file = null;
			if (StringUtils.isEmpty(sf.file_id)) {
				file = new CacheFile(sf.local_uri, sf, 0);
				file.databaseId = file.hashCode();
			} else {
				file = new CacheFile(sf.local_uri, sf, 0);
				file.databaseId = file.hashCode();
			}
			cacheFileList.add(file);
		}
		Intent intent = new Intent(getContext(), isOwnSpace ? ActAvatarEditor.class : GalleryBrowser.class);
		intent.putExtra("cacheFileList", cacheFileList);
		intent.putExtra("mediaSetId", 1L);
		intent.putExtra("download_flag", AccountManager.getUserId().equals(userId));
		startActivityForResult(intent, 40);
	}

	private void playVoice(String url, Context context) {
		// Starts playback, then begins polling the player so the icon and progress bar follow its
		// state.
		AudioPlayer.getInstance().play(url, context);
		if (voiceProgressRunnable != null) {
			post(voiceProgressRunnable);
		}
	}

	/**
	 * Polls the shared `AudioPlayer` while it holds this space's audio URL. State 4 updates
	 * progress and state 2 shows loading, each re-posting every 300 ms. States 1 and 3, or another
	 * URL in the player, reset the icon and stop polling. Any other state stops polling without a
	 * reset.
	 */
	private Runnable voiceProgressRunnable = new Runnable() {
		@Override
		public void run() {
			String voiceUrl = AudioPlayer.getInstance().getUrl();
			if (!StringUtils.isEmpty(voiceUrl) && !StringUtils.isEmpty(audioUrl) && voiceUrl.endsWith(audioUrl)) {
				int playerState = AudioPlayer.getInstance().getState();
				if (playerState == 1 || playerState == 3) {
					post(voiceResetRunnable);
				} else if (playerState == 4) {
					post(voicePlayingRunnable);
					postDelayed(this, 300);
				} else if (playerState == 2) {
					post(voiceLoadingRunnable);
					postDelayed(this, 300);
				}
			} else {
				post(voiceResetRunnable);
			}
		}
	};
	private Runnable voiceResetRunnable = new Runnable() {

		@Override
		public void run() {
			voiceSeekBar.setProgress(0);
			voiceIconView.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
		}

	};
	private Runnable voicePlayingRunnable = new Runnable() {

		@Override
		public void run() {
			voiceIconView.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
			voiceSeekBar.setVisibility(View.VISIBLE);
			voiceSeekBar.setIndeterminate(false);
			int duration = AudioPlayer.getInstance().getDuration();
			int currentPosition = AudioPlayer.getInstance().getCurrentPosition();
			LogUtil.debug("alex", "current position:", currentPosition, "; duration:", duration);
			// Progress scales position into the bar's range: position 3000 ms of 12000 ms with a
			// max of 100 gives 25.
			voiceSeekBar.setProgress(((currentPosition * voiceSeekBar.getMax()) / duration));
		}
	};

	private Runnable voiceLoadingRunnable = new Runnable() {

		@Override
		public void run() {
			voiceSeekBar.setVisibility(View.VISIBLE);
			voiceSeekBar.setIndeterminate(true);
		}
	};
	/**
	 * Any change under the photo-wall URI reloads the cover photos, without asking the server when
	 * there are none.
	 */
	private ContentObserver profileObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadSpaceInfo(false);
		}
	};

	/**
	 * Any change under the profile URI re-runs the profile query, which in turn repaints the
	 * header through `onCursorLoaded`.
	 */
	private ContentObserver spaceObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refreshAfterQuery();
		}
	};
	private final int maxModuleCount = 5;// 最大个人空间栏目数
	private final int minModuleCount = 4;// 最小个人空间栏目数
	/**
	 * Starts at 4 and only grows, up to 5, as `setModuleText` meets longer numbers.
	 */
	private int moduleCount = minModuleCount;// 当前个人空间栏目数

	/**
	 * -1 means not yet computed; `getModuleItemWidth` fills it once and reuses it.
	 */
	private int moduleItemWidth = -1;

	/**
	 * 通过实时数据刷新
	 */
	private void getRealtimeInfo() {
		// Starts only when no task exists or the previous one finished. A call made while one is
		// still running is dropped, not queued.
		if (realtimeTask == null || realtimeTask.getStatus() == LoochaAsyncTask.Status.FINISHED) {
			realtimeTask = new RealtimeInfoTask();
			realtimeTask.start(2, new String[0]);
		}
	}

	private void loadSpaceInfo(boolean isSet) {
		if (photoTask == null || photoTask.getStatus() == LoochaAsyncTask.Status.FINISHED) {
			photoTask = new PhotoLoadTask(isSet);
			photoTask.start(1, new String[0]);
		}
	}

	private void loadSpaceStats(boolean resetOnStart) {
		if (infoTask == null || infoTask.getStatus() == LoochaAsyncTask.Status.FINISHED) {
			infoTask = new SpaceInfoTask(resetOnStart);
			infoTask.start(2, new String[0]);
		}
	}

	/**
	 * The profile object is the one returned by `CampusSettings`, and its audio URL is changed
	 * there before the upload.
	 */
	private void saveProfileAudio(String audioUrl) {
		CacheStudent mProfile = getMyProfile();
		mProfile.audio_url = audioUrl;
		UploadManager.getInstance().updateMessage(mProfile, null);
	}

	public CacheStudent getMyProfile() {
		return CampusSettings.getSelfProfile();
	}


	/**
	 * `UploadManager` results come back through `post`, which runs them on the view's UI thread.
	 * With `isIDRealinfo` false, code 0 shows a success toast and any other code a failure toast.
	 * With true, only failure is reported, and the signature view is redrawn from the `signature`
	 * field.
	 */
	private void saveProfile(final boolean isIDRealinfo, final CacheStudent mProfile) {
		if (!isIDRealinfo) {
			UploadManager.getInstance().updateMessage(mProfile, null, new EmptyStatusListener() {
				@Override
				public void onResult(final int code) {
					if (code == 0) {
						post(new Runnable() {
							@Override
							public void run() {
								Toaster.show(getContext(), getResources().getString(R.string.have_uploaded), 0, 1);
							}
						});
					}
					post(new Runnable() {
						@Override
						public void run() {
							if (code != 0) {
								Toaster.show(getContext(), getResources().getString(com.teltano.loochadroid.R.string.network_error_failed), 0);
							}
						}
					});
				}
			});
		} else {
			UploadManager.getInstance().updateMessage(mProfile, null, new EmptyStatusListener() {
				@Override
				public void onResult(final int code) {
					post(new Runnable() {
						@Override
						public void run() {
							if (code != 0) {
								updateSignature();
								Toaster.show(getContext(), getResources().getString(com.teltano.loochadroid.R.string.network_error_failed), 0);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Changes the shared self profile before the upload, so its signature holds the new text even
	 * if the upload fails.
	 */
	public void saveSignature(String sign) {
		CacheStudent mProfile = getMyProfile();
		mProfile.signature = sign;
		saveProfile(false, mProfile);
	}

	/**
	 * Created lazily and reused, so `onDismiss` can recognise it by identity.
	 */
	private SpaceVoiceDialog getSpaceVoiceDialog() {
		if (voiceDialog == null) {
			voiceDialog = new SpaceVoiceDialog(getContext());
			voiceDialog.setOnDismissListener(this);
		}
		return voiceDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog == voiceDialog) {
			// Only result 1 (a voice was recorded) saves the recording as the profile's voice. The
			// result is then reset to -1, so a later dismissal cannot save the same one again.
			switch (voiceDialog.getResult()) {
			case 1:
				String sign = voiceDialog.getAudioPath();
				if (!StringUtils.isEmpty(sign)) {
					saveProfileAudio(sign);
				}
				break;
			default:
				break;
			}
			voiceDialog.setResult(-1);
		}
	}

	@Override
	public void onPhotoChanged(PhotoItem photo, boolean isNext) {
		// Notifies the content listener that the cover changed. The name region is invalidated 500
		// ms later, after the new photo is in place.
		if (contentListener != null) {
			contentListener.onContentChanged();
		}
		this.nameRegion.postInvalidateDelayed(500);
	}

	public void setLogsNum(int num) {
		logsCount = num;
		// The view shows the count through the `number_logs` format string, and `logsCount` is
		// kept equal to it.
		logsNumView.setText(String.format(getContext().getString(R.string.number_logs), num));
	}

	/**
	 * 动态个人空间项目宽度
	 * 
	 * @return
	 */
	private int getModuleItemWidth() {
		if (moduleItemWidth == -1) {
			float parentW = getScreenWidth();
			if (isOwnSpace) {
				moduleItemWidth = (int) ((parentW - getContext().getResources().getDimensionPixelSize(R.dimen.dimens_5_dp) * 14) / 5.0F);
			} else {
				moduleItemWidth = (int) ((parentW - getContext().getResources().getDimensionPixelSize(R.dimen.dimens_5_dp) * 12) / 4.0F);
			}
		}
		return moduleItemWidth;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private float getScreenWidth() {
		// Measures the whole display from `WindowManager`, not this view's own width.
		DisplayMetrics dm = getDisplayMetrics();
		return dm.widthPixels;
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** While the owner's first records load is pending, the no-records hint stays hidden. */
	public void setInitPending(boolean pending) {
		setEmptyLogsVisible(!pending && logsCount == 0);
	}

	/**
	 * Called directly or through `setInitPending`; it only toggles the hint below the counters.
	 */
	public void setEmptyLogsVisible(boolean visible) {
		this.emptyLogsView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Re-fetches the counters only when a stats task exists and its last run did not succeed. With
	 * no task yet, it does nothing.
	 */
	public void reloadSpaceInfo() {
		if (infoTask != null && !infoTask.isLoaded()) {
			loadSpaceStats(false);
		}
	}

	private class RealtimeInfoTask extends LoochaAsyncTask<String, Void, StudentRealtimeInfo> {

		@Override
		protected StudentRealtimeInfo doInBackground(String... params) {
			// A failed request gives null, which onPostExecute ignores.
			try {
				return ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(userId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(StudentRealtimeInfo result) {
			if (result != null) {
				if (!StringUtils.isEmpty(result.relationed_count)) {
					try {
						// A non-numeric count keeps the previous `relationCount`; the love view is
						// redrawn either way.
						relationCount = Integer.parseInt(result.relationed_count);
					} catch (NumberFormatException e) {
					}
					updateRelationCount();
				}
				// Praise is true only for the exact string "true". `setPraiseCount` runs even when
				// the count is null.
				praised = String.valueOf(true).equals(result.praise_flag);
				setPraiseCount(result.praise_count);

				if (!StringUtils.isEmpty(result.level)) {
					updateLevel(Long.valueOf(result.level), result.honorary_title);
				}

				if (!StringUtils.isEmpty(result.credit_sum)) {
					updateCredit(result.credit_sum, null, null);
				}
			}
		}
	}

	private class PhotoLoadTask extends LoochaAsyncTask<String, Void, List<PhotoItem>> {
		private boolean loadFromServer = false;

		public PhotoLoadTask(boolean loadFromServer) {
			this.loadFromServer = loadFromServer;
		}

		@Override
		protected List<PhotoItem> doInBackground(String... params) {
			List<PhotoItem> photos = null;
			// Reads the locally stored photo-wall entries for this user. Entries without a file
			// id, repeated file ids, entries without a message id and repeated URIs are skipped.
			// The order of first appearance is kept.
			List<MContent> photoWalls = ((SpacePhotoProcessor) ProcessorFactory.getProcessor(SpaceMessageStatService.class)).getPhotoWalls(userId);
			if (photoWalls != null && !photoWalls.isEmpty()) {
				photos = new ArrayList<PhotoItem>();
				List<String> photoFileIds = new ArrayList<String>();
				List<String> photoUris = new ArrayList<String>();
				for (MContent photoWall : photoWalls) {
					SyncFile file = (SyncFile) photoWall.getBase();
					if (file.getId() == null) {
						continue;
					}
					if (photoFileIds.contains(file.getId())) {
						continue;
					} else {
						photoFileIds.add(file.getId());
					}
					if (photoWall.getMessageId() != null && !photoUris.contains(file.uri)) {
						photoUris.add(file.uri);
						// The `PhotoItem` type comes from parsing the file's type string as an
						// integer.
						photos.add(new PhotoItem(file.uri, Integer.valueOf(file.type)));
					}
				}
			} else {
				// With no local photos, the first server page (8 items) is requested only when
				// `loadFromServer` is set. This pass still returns null, so the cover stays as it
				// is.
				if (loadFromServer) {
					try {
						ProcessorFactory.getProcessor(SpaceMessageStatService.class).fetchPhotoPage("0", userId, 8);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return photos;
		}

		@Override
		protected void onPostExecute(List<PhotoItem> result) {
			// An empty or null result leaves the current cover photos untouched.
			if (result != null && !result.isEmpty()) {
				PhotoItem[] photos = result.toArray(new PhotoItem[result.size()]);
				photoView.setPhotos(photos);
			}
		}
	}

	private class SpaceInfoTask extends LoochaAsyncTask<String, Void, Object> {

		/**
		 * Markers returned instead of a `SpaceInfo`, so `onPostExecute` can tell a space that is
		 * not open (status 61) from any other failure. Both leave the shown counters as they are.
		 */
		private final String errException = "err_exception";
		private final String errNotOpen = "err_space_not_open";
		private boolean resetOnStart = false;
		private boolean loaded = false;

		public SpaceInfoTask(boolean resetOnStart) {
			this.resetOnStart = resetOnStart;
		}

		@Override
		protected void onPreExecute() {
			// With `resetOnStart`, every counter shows "0" before the request, so stale numbers do
			// not remain on screen.
			if (resetOnStart) {
				setPraiseCount("0");
				updateRelationCount();

				setGroupModule("0");
				setGiftModule("0");
				setMessageModule("0");
				setLogsNum(0);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				return ProcessorFactory.getProcessor(SpaceInfoService.class).getSpaceInfo(userId);
			} catch (HttpRequestStatusException e) {
				String code = e.getStatusCode();
				if (String.valueOf(61).equals(code)) {
					return errNotOpen;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return errException;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null && result instanceof SpaceInfo) {
				SpaceInfo spaceInfo = (SpaceInfo) result;
				// The praise count is updated only when the reply names a last praiser.
				if (spaceInfo.last_praise_name != null) {
					setPraiseCount(String.valueOf(spaceInfo.praise_count));
				}
				setGroupModule(String.valueOf(spaceInfo.group_count));
				setGiftModule(String.valueOf(spaceInfo.gift_count));
				setMessageModule(String.valueOf(spaceInfo.leave_message_count));
				setLogsNum(spaceInfo.self_message_count);
				// Set only on success; `reloadSpaceInfo` uses it to decide whether to try again.
				loaded = true;
			} else {
				if (errException.equals(result)) {

				} else if (errNotOpen.equals(result)) {

				}
			}
		}

		public boolean isLoaded() {
			return loaded;
		}
	}

	/**
	 * Reports a visit to another user's space. It is static and holds no reference to the control,
	 * and it is skipped when nobody is logged in. Failures are only logged.
	 */
	private static class SpaceVisitTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... visitIds) {
			if (AccountManager.isLoggedIn()) {
				try {
					String visitId = visitIds[0];
					ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("user_id", AccountManager.getUserId());
					headers.put("other_user_id", visitId);
					NewBaseProcessor.queryFromCloud(headers, UrlConstant.statisticsVisit, params, BaseServerResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Sends a new signature text through the space-message service. `send` returns "0" on success,
	 * "-1" for connection or HTTP failures, or the server's status code.
	 */
	class SendMoodTask extends AsyncTask<String, Void, String> {
		private String mood;

		@Override
		protected String doInBackground(String... params) {
			return send(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String send(String... params) {
			try {
				mood = params[0];
				String result = MvpMappingRegistry.getService(SpaceMessageService.class).getMessageStatus(params[0]);
				if (TextUtils.equals(result, "0")) {
					// On success the cached self profile gets the new signature in the background
					// thread. The view is updated later in `handleResult`.
					getMyProfile().signature = mood;
				}
				return result;
			} catch (ConnectException e) {
				e.printStackTrace();
				return "-1";
			} catch (HttpException e) {
				e.printStackTrace();
				return "-1";
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
				return e.getStatusCode();
			}
		}

		/**
		 * Runs on the UI thread after `doInBackground`. "0" shows the new signature and a success
		 * toast, "-1" asks the user to retry later, and other codes show a generic failure.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (TextUtils.equals(result, "0")) {
				signature = mood;
				updateSignature();
				Toaster.show(getContext(), R.string.send_mood_success, 0, 1);
			} else if (TextUtils.equals(result, "-1")) {
				Toaster.show(getContext(), com.xinli.portalclient.R.string.network_error_try_later, 0);
			} else {
				Toaster.show(getContext(), getResources().getString(com.teltano.loochadroid.R.string.network_error_failed), 0);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action != null && BroadcastActions.spaceMessageUploadResultAction.equals(action)) {
				SpaceMessage message = (SpaceMessage) intent.getSerializableExtra("space_message");
				String uploadStatus = intent.getStringExtra("upload_status");
				try {
					// Reacts only to successful uploads into this space. A message the owner
					// published counts as a new record. Otherwise, message type 12 counts as a
					// leave message.
					if (TextUtils.equals(uploadStatus, "0")) {
						if (TextUtils.equals(message.getOwner(), userId)) {
							// Non-numeric space or message types, or a missing message, throw here
							// and are silently ignored, so the counters stay unchanged.
							if (TextUtils.equals(message.getContent().publisher, userId) && CacheSpaceBase.isUserSpaceSpaceMessage(Integer.parseInt(message.space_type), Integer.parseInt(message.getMessage_type()))) {
								setLogsNum(logsCount + 1);
							} else if (TextUtils.equals(message.getMessage_type(), String.valueOf(12))) {
								setMessageModule(String.valueOf(leaveMessageCount + 1));
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

}
