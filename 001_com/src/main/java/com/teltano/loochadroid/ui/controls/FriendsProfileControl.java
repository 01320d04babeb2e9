/*
 * Shows a user's profile, read from the profile content provider, and offers friend actions on it.
 * bindProfile fills the name and avatar at once, from the passed ChatFriend or from the signed-in
 * account, and then starts the async query. onCursorLoaded fills in the remaining fields. When
 * both sides' friend states are 2, it turns the send button into a chat launcher.
 * showActionButtons wires up accept/ignore or add-friend buttons, and each response goes through
 * UploadManager to onResult, which closes the shared progress dialog, sends the stored
 * personalMessage and may finish the activity. A ContentObserver registered in initViews runs the
 * query again whenever the provider reports a change, and onDestroy unregisters it.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.ThirdUserEntity;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the add-friend dialog's dismiss listener and as the UploadListener for friend responses,
 * so both flows report back into this control.
 */
public  class FriendsProfileControl extends AbstractAsyncControl implements DialogInterface.OnDismissListener, UploadListener {
	private LoadableImageView avatarView;
	private ImageView sexIcon;
	TextView nameText;
	private TextView birthdayText;
	private TextView constellationText;
	private TextView addressText;
	
	private View facultyArea;	

	private View yearArea;
	
	private View classArea;

	private View fromArea;	

	private View mobileArea;
	private TextView mobileText;
	private View mobileIcon;
	private TextView collegeText;
	private TextView collegeYearText;
	private TextView collegeFacultyText;
	private TextView collegeFacultyClassText;
	private TextView createTimeText;
	private TextView fromWhereText;
	Button sendButton, cancelButton;
	private AddFriendWithVoiceDialog friendAddDialog;
	/**
	 * Set to the same value as friendId in bindProfile; the dismiss handler sends friend requests
	 * to this id.
	 */
	private String friendUserId;
	private ImageView onlineBadge;
	/**
	 * The first query argument in resetSelectionArgs, and the target id of every FriendResponse
	 * built by the buttons.
	 */
	String friendId;
	/**
	 * Assigned only when a loaded profile has a non-empty mobile; the dial click does nothing
	 * while it is empty.
	 */
	String mobileNumber; 
	/**
	 * The avatar tap opens the gallery only when both this and smallAvatarUrl are non-empty.
	 */
	String avatarUrl;
	String smallAvatarUrl;
	/**
	 * Passed as the avatar when the add-friend button builds a ChatFriend.
	 */
	String avatarPath;
	/**
	 * Stored by showActionButtons; the button clicks change its responseState, sendPendingMessage
	 * uploads it, and onResult reads responseState to decide whether to finish the activity.
	 */
	PersonalMessage personalMessage;
	protected ChatFriend friend;
	/**
	 * Created lazily by getProgressDialog; onResult reads the field directly, so the pending
	 * message is sent only if the dialog has been created.
	 */
	CustomProgressDialog progressDialog;

	public FriendsProfileControl(Context context) {
		super(context);
	}

	public FriendsProfileControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * The Handler is built on the thread that constructs the control, so onChange, and the new
     * query it starts, run on that thread's looper.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            startQuery();
        }
    };

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		avatarView = (LoadableImageView)findViewById(R.id.id_loocha_item_avatar);
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击头像放大图片
				if (!StringUtils.isEmpty(avatarUrl) && !StringUtils.isEmpty(smallAvatarUrl)) {
					ArrayList<SyncFile> dataList= new ArrayList<SyncFile>();
					SyncFile syncFile = new SyncFile();
					syncFile.uri = smallAvatarUrl;
					syncFile.sub_uri = avatarUrl;
					syncFile.local_uri = smallAvatarUrl;
					syncFile.type = String.valueOf(3);
					dataList.add(syncFile);
					GalleryLauncher.openSyncFileList(dataList, getContext(), 0, null);
				}
			}
		});
		onlineBadge = (ImageView)findViewById(R.id.id_loocha_item_avatar_online);
		// Stays hidden until setOfficial(true) gives it the verified badge.
		onlineBadge.setVisibility(View.GONE);
		nameText = (TextView)findViewById(R.id.id_loocha_item_name);
		sexIcon = (ImageView)findViewById(R.id.id_loocha_item_sex);
		birthdayText = (TextView)findViewById(R.id.id_loocha_item_birthday);
		constellationText = (TextView)findViewById(R.id.id_loocha_item_constellation);
		addressText = (TextView)findViewById(R.id.id_loocha_item_address);
		collegeText = (TextView)findViewById(R.id.id_loocha_item_college);
		collegeYearText = (TextView)findViewById(R.id.id_loocha_item_college_year);
		collegeFacultyText = (TextView)findViewById(R.id.id_loocha_item_college_faculty);
		collegeFacultyClassText = (TextView)findViewById(R.id.id_loocha_item_college_faculty_class);
		facultyArea = findViewById(R.id.id_loocha_item_faculty_area);
		yearArea= findViewById(R.id.id_loocha_item_year_area);
		classArea = findViewById(R.id.id_loocha_item_class_area);
		fromArea = findViewById(R.id.id_loocha_item_from_area);
		mobileArea = findViewById(R.id.id_loocha_item_mobile_area);
		mobileArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(mobileNumber)) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intent = new Intent(
							Intent.ACTION_DIAL, Uri
							.parse("tel:" + mobileNumber));
					getContext().startActivity(intent);
				}
			}
		});
		mobileText = (TextView)findViewById(R.id.id_loocha_item_mobile);
		mobileIcon = findViewById(R.id.id_loocha_item_mobile_icon);
		createTimeText = (TextView) findViewById(R.id.id_loocha_item_profile_create_time);
		fromWhereText = (TextView) findViewById(R.id.id_loocha_item_from_where);
		sendButton = (Button)findViewById(R.id.id_campus_send_btn);
		cancelButton = (Button)findViewById(R.id.id_campus_cancel_btn);

        // notifyForDescendants is true, so changes under child URIs of PROFILE_URI also trigger a
        // new query; onDestroy must undo this registration.
        context.getContentResolver().registerContentObserver(ProviderUris.PROFILE_URI,
                true, contentObserver);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_student_profile;
	}


	/**
	 * Switches the layout to "from" mode by hiding the faculty, year, class and mobile rows, then
	 * rewrites the source text. Text with "(" is taken as a phone contact: for "abc(138)" the part
	 * between the brackets, "138", goes into the phone_friends string. Otherwise a leading 1, 2 or
	 * 3 picks the Tencent, Sina or Renren label, followed by the name parsed from the JSON that
	 * starts at the first "{". Any other text is shown unchanged.
	 */
	public void setFromInfo(String from) {
		if (fromArea != null) {
			fromArea.setVisibility(View.VISIBLE);
			facultyArea.setVisibility(View.GONE);
			yearArea.setVisibility(View.GONE);
			classArea.setVisibility(View.GONE);
			mobileArea.setVisibility(View.GONE);
		}
		if (fromWhereText != null && !StringUtils.isEmpty(from)) {

			int index = from.indexOf("(");
			if (index != -1) {
				String mobile = from.substring(index + 1, from.indexOf(")"));
				from = getContext().getString(R.string.phone_friends, mobile);
			} else {
				if (from.startsWith(String.valueOf(1))) {
					ThirdUserEntity entity = parseThirdUser(from.substring(from.indexOf("{")));
					from = getContext().getString(R.string.from_tencent) + " : " + entity.name;
				} else if (from.startsWith(String.valueOf(2))) {
					ThirdUserEntity entity = parseThirdUser(from.substring(from.indexOf("{")));
					from = getContext().getString(R.string.from_sina) + " : " + entity.name;
				} else if (from.startsWith(String.valueOf(3))) {
					ThirdUserEntity entity = parseThirdUser(from.substring(from.indexOf("{")));
					from = getContext().getString(R.string.from_renren) + " : " + entity.name;
				}
			}

			fromWhereText.setText(from);
		}
	}

	/**
	 * Returns whatever parseObjectData yields for the JSON; the fresh entity only provides the
	 * parser.
	 */
	private ThirdUserEntity parseThirdUser(String json){
		ThirdUserEntity user = new ThirdUserEntity();
		return user.parseObjectData(json);
	}
	
	/**
	 * States 1 and 2 show accept and ignore buttons, state 3 shows only an add button, and any
	 * other state leaves the buttons as they are. For state 2 the response uses smsState; accept
	 * sends 2 and ignore sends 3. For state 1 it uses state; accept sends 2 and ignore sends 1.
	 * personalMessage.responseState mirrors the value sent.
	 */
	public void showActionButtons(final int state , PersonalMessage personalMessage ) {
        // Stored before the branch, so sendPendingMessage and onResult use this message for every
        // state, state 3 included.
        this.personalMessage = personalMessage ;
		if (state == 1 || state == 2) {
			
			sendButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			sendButton.setText(R.string.friend_accept);
			cancelButton.setText(R.string.string_campus_ignore);

			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendResponse response = new FriendResponse();
					response.friendId = friendId;
					if (state == 2) {
						FriendsProfileControl.this.personalMessage.responseState = 2;
						response.smsState = 2;
					} else {
						FriendsProfileControl.this.personalMessage.responseState = 2;
						response.state = 2;
					}
					sendFriendResponse(response);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendResponse response = new FriendResponse();
					response.friendId = friendId;
					if (state == 2) {
						FriendsProfileControl.this.personalMessage.responseState = 3;
						response.smsState = 3;
					} else {
						FriendsProfileControl.this.personalMessage.responseState = 1;
						response.state = 1;
					}
					sendFriendResponse(response);
				}
			});
		} else if(state == 3){
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(R.string.friend_add);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null name text becomes "", so the ChatFriend never gets a null name from
					// here.
					ChatFriend friend = new ChatFriend(friendId, nameText.getText() == null ? "" : nameText.getText().toString(), avatarPath);
					// The dialog is created once by getFriendAddDialog and reused across clicks,
					// so it is reset before each showing.
					getFriendAddDialog().reset();
					getFriendAddDialog().showWithUser(friend.getCacheUser());
                }
			});
		}
	}
	
	/**
	 * friendId is assigned first because resetSelectionArgs builds the query arguments from it.
	 * With no ChatFriend, the name and avatar are filled only when the id is the signed-in user's;
	 * any other id shows nothing until the query returns. System users get the launcher icon
	 * instead of a loaded avatar.
	 */
	public void bindProfile(String friendId, ChatFriend friend) {
		this.friendId = friendId;
		this.friendUserId = friendId;
		this.friend = friend;
		if (this.friend == null) {
			User user = AccountManager.getCurrentUser();
			if (user != null && AccountManager.getCurrentUserId().equals(friendId)) {
				CacheUser cUser = new CacheUser(friendId, user.name, user.avatar);
				if (AccountManager.isSystemUser(friendId)) {
					avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
				} else {
					avatarPath = user.avatar;
					avatarView.load(avatarPath);
				}
				// Unlike avatarPath, the gallery URLs are set even for a system user, so the
				// avatar tap still opens the account's image.
				avatarUrl = user.avatar;
				smallAvatarUrl = user.savatar;
				nameText.setText(cUser.getDisplayName());
			}
		} else if (this.friend != null) {
			if (AccountManager.isSystemUser(friend.friendId)) {
				avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
			} else {
				avatarPath = this.friend.friendAvatar;
				avatarView.load(avatarPath);
			}
			CacheUser cUser = new CacheUser(friend.friendId, friend.friendName, friend.friendAvatar);
			nameText.setText(cUser.getDisplayName());
			// Only a passed ChatFriend can set the badge; for the signed-in user it stays hidden.
			this.setOfficial(this.friend.official);
		}
		LoochaNavigation.setVerifyNameText(nameText, friendId);
		super.startQuery();
	}

	public void setOfficial(boolean isOfficial) {
		if (isOfficial) {
			onlineBadge.setBackgroundResource(R.drawable.v);
			onlineBadge.setVisibility(View.VISIBLE);
		} else {
			onlineBadge.setVisibility(View.GONE);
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

    /**
     * Three arguments in a fixed order: friendId, "false" and "true"; the profile query's
     * selection depends on this order.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(friendId);
        selectionArgs.add(String.valueOf(false));
        selectionArgs.add(String.valueOf(true));
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer registered in initViews before the base class tears down.
        if (contentObserver != null){
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDestroy();
    }

    /**
     * An empty result closes the cursor and, only while firstRequest is set, starts one update from
     * the server. The flag is cleared first, so a second empty result after that update does not
     * loop.
     */
    @Override
	public void onCursorLoaded(Cursor cursor) {
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close() ;
                if (firstRequest) {
                    firstRequest = false ;
                    requestRefresh();
                }
				return ;
			}
			// Each value is read into a local before the cursor closes; userId, name and avatar
			// are later captured by the chat button's listener.
			String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			final String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
			final String savatar = cursor.getString(cursor.getColumnIndex("_savatar"));
			int sex = cursor.getInt(cursor.getColumnIndex("_gender"));
			// 0 means no birthday: the date text is left alone, and the constellation falls back
			// to the stored column.
			long birthday = 0;
			try {
				birthday = cursor.getLong(cursor.getColumnIndex("_birthday"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String constellation = cursor.getString(cursor.getColumnIndex("_constellation"));
			String address = "";
			String birth_province = cursor.getString(cursor.getColumnIndex("_birth_province"));
			String birth_city = cursor.getString(cursor.getColumnIndex("_birth_city"));
			if (!StringUtils.isEmpty(birth_province)) {
				address += birth_province + " ";
			}
			if (!StringUtils.isEmpty(birth_city)) {
				address += birth_city;
			}
			String college = cursor.getString(cursor.getColumnIndex("_college"));
			String faculty = cursor.getString(cursor.getColumnIndex("_college_faculty"));
			String classes = cursor.getString(cursor.getColumnIndex("_college_faculty_class"));
			String year = cursor.getString(cursor.getColumnIndex("_college_year"));
			String mobile = cursor.getString(cursor.getColumnIndex("_mobile"));
			Long createTime = cursor.getLong(cursor.getColumnIndex("_create_time"));
			int type = cursor.getInt(cursor.getColumnIndex("_top_edu_type"));
			// These four state columns are optional; a missing column gives index -1, and the
			// default 0 can never satisfy the chat-button condition.
			int friendState = 0;
			int index = cursor.getColumnIndex("_friend_state");
			if (index > -1) {
				friendState = cursor.getInt(index);
			}

			int userState = 0;
			index = cursor.getColumnIndex("_user_state");
			if (index > -1) {
				userState = cursor.getInt(index);
			}

			int closeFriendState = 0;
			index = cursor.getColumnIndex("_close_friend_state");
			if (index > -1) {
				closeFriendState = cursor.getInt(index);
			}

			int closeUserState = 0;
			index = cursor.getColumnIndex("_close_user_state");
			if (index > -1) {
				closeUserState = cursor.getInt(index);
			}

			cursor.close();

			// A non-empty year is formatted through year_suffix before display; an empty year is
			// shown as is.
			if (!StringUtils.isEmpty(year)) {
				year = getContext().getString(R.string.year_suffix, year);
			}

			nameText.setText(name);
			this.avatarPath = avatar;
			avatarView.load(this.avatarPath);
			avatarUrl = avatar;
			smallAvatarUrl = savatar;
			sexIcon.setVisibility(View.VISIBLE);

			// Gender 1 shows the male icon and 2 the female icon. Any other value makes the icon
			// INVISIBLE, so it keeps its layout space.
			if (1 == sex) {
				sexIcon.setImageResource(R.drawable.ic_sex_m);
			} else if (2 == sex) {
				sexIcon.setImageResource(R.drawable.ic_sex_w);
			} else {
				sexIcon.setVisibility(View.INVISIBLE);
			}

			Constellation constellationEnum = null;
			if (birthday != 0) {
				birthdayText.setText(DateUtil.formatWithPattern(birthday, "yyyy/MM/dd"));
				constellationEnum = Constellation.fromTimeMillis(birthday);
			}
			// The stored constellation is used only when the birthday gave none, and it must parse
			// as an integer index; non-numeric text is ignored.
			if (constellationEnum == null && !StringUtils.isEmpty(constellation)) {
				try {
					int index_constellation = Integer.parseInt(constellation);
					constellationEnum = Constellation.fromIndex(index_constellation);
				} catch (NumberFormatException e) {
				}
			}
			if (constellationEnum != null) {
				constellationText.setText(constellationEnum.getName());
			}
			addressText.setText(address);
			collegeText.setText(college);
			collegeYearText.setText(year);
			// Faculty text is set only for college education types; otherwise the view keeps its
			// earlier text.
			if (School.isCollege(type)) {
				collegeFacultyText.setText(faculty);
			}
			collegeFacultyClassText.setText(classes);
			// An empty mobile hides only the icon; the mobile text and mobileNumber are not
			// cleared.
			if (StringUtils.isEmpty(mobile)) {
				mobileIcon.setVisibility(View.GONE);
			} else {
				mobileNumber = mobile;
				mobileText.setText(mobile);
				mobileIcon.setVisibility(View.VISIBLE);
			}

			View timeSection = findViewById(R.id.id_loocha_item_create_time_section);
			// The creation time is shown only on compat devices; elsewhere the whole section is
			// hidden.
			if (LoochaNavigation.isCompatDevice()) {
				// "HH" is the hour in 0-23 form, so midnight prints as 00.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				createTimeText.setText(sdf.format(new Date(createTime)));
				timeSection.setVisibility(View.VISIBLE);
			} else {
				timeSection.setVisibility(View.GONE);
			}

			// Mutual friendship (both friend_state and user_state are 2) or mutual close
			// friendship (both close states are 2) replaces any listener set by showActionButtons
			// with a chat launcher and hides cancel.
			if (((friendState == 2) && (userState == 2))
					|| ((closeFriendState == 2) && (closeUserState == 2))) {
				cancelButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setText(R.string.send_personal_message);
				sendButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getContext(), ActPersonalChat.class);
						intent.putExtra("chat_friend", new ChatFriend(userId, name, avatar));
						getContext().startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Creates the dialog once, with this control as its dismiss listener, so onDismiss sees the
	 * result of every showing.
	 */
	AddFriendWithVoiceDialog getFriendAddDialog() {
		if (friendAddDialog == null) {
			friendAddDialog = new AddFriendWithVoiceDialog(getContext());
			friendAddDialog.create();
			friendAddDialog.setOnDismissListener(this);
		}
		return friendAddDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Result 1 sends a normal friend request with state 0, the dialog's message and its
		// recordings. Result 3 sends an SMS request with the recordings. Any other result sends
		// nothing.
		switch (getFriendAddDialog().getResultCode()) {
		case 1:
            new ProfileAsyncTask(this.friendUserId, 0, getFriendAddDialog().getMessage(), getFriendAddDialog().getRecordings()).start(new Integer[0]);
			break;
		case 3:
			new SmsFriendRequestTask(getFriendAddDialog().getRecordings()).start(new String[]{friendUserId});
			break;
		default:
			break;
		}
	}

	/***************** firend operations ***********************/
	void sendFriendResponse(FriendResponse response) {
		getProgressDialog().show();
		UploadManager
				.getInstance().updateMessage(response, null, this);
	}

	/**
	 * Wraps the single stored message in a list for upload; nothing is sent while no message has
	 * been stored.
	 */
	public void sendPendingMessage() {
		if(this.personalMessage != null ) {
			List<Object> data = new ArrayList<Object>() ;
			data.add(this.personalMessage) ;
			UploadManager
					.getInstance().sendContents(data, null);
		}

	}

	/**
	 * One spinner dialog is shared by friend responses and ProfileAsyncTask.
	 */
	CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getContext().getString(R.string.please_wait));
		}
		return progressDialog;
	}

	/**
	 * Progress updates are not shown; only the final result matters here.
	 */
	@Override
	public void onProgress(final int result) {
	}

	/**
	 * The view work is posted to the control's handler. Codes 0 and 25103 send the pending
	 * message, but only if the progress dialog exists. 25103 and -1 show error toasts. Every other
	 * code, 0 included, hides both buttons and shows success. Example: ignoring an SMS request
	 * sets responseState 3, then code 0 sends the message, hides the buttons and finishes the host
	 * activity.
	 */
	@Override
	public void onResult(final int errorCode) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					if (errorCode == 0 || errorCode == 25103) {
						FriendsProfileControl.this.sendPendingMessage();
					}
				}
				if (errorCode == 25103) {
					ToastUtil.show(getContext(), R.string.friend_delete_error, 0, 1);
				} else if (errorCode == -1) {
					ToastUtil.show(getContext(), R.string.confirm_fail, 0, 1);
				} else {
					sendButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					ToastUtil.show(AppContext.getInstance(), R.string.confirm_success, 0, 1);

					// Only ignore responses, with responseState 1 or 3, close the screen, and only
					// when the context is an Activity; an accept (2) keeps it open.
					if ((personalMessage.responseState == 1
							|| personalMessage.responseState == 3)
							&& null != getContext()
							&& getContext() instanceof Activity ){
						((Activity)getContext()).finish();
					}
				}
			}
		});
	}

    /**
     * Wraps FriendRequestTask so the shared progress dialog covers the request. The dialog opens
     * before the base pre-execute step unless it is already showing, and it closes after the base
     * post-execute step whatever the result.
     */
    public class ProfileAsyncTask extends FriendRequestTask {
        public ProfileAsyncTask(String friendUserId, int state, String nickName, ArrayList<Object> data) {
            super(friendUserId, state, nickName, data);
        }
        @Override
        protected void onPreExecute() {
            if(!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
        }
    }
}
