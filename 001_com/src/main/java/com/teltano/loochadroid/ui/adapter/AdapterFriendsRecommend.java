/*
 * Shows recommended friends from a cursor and lets the user invite each one, with the invite path
 * chosen by recommendType. For type "10", a row tap opens a voice add-friend dialog. When that
 * dialog is dismissed, onDismiss starts a request task for selectedUserId. For any other type, a
 * tap invites through the LoginManager provider named from platformFlag. The per-user invite text
 * is kept in inviteStatus, and bindView shows it after each notifyDataSetChanged. Set
 * recommendType, platformFlag and inviteSource before rows are created or tapped, because newView
 * and inviteByRequest read them at that time.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.login.LoginListener;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友推荐列表
 */
public class AdapterFriendsRecommend extends LoadContentAdapter implements OnDismissListener {
	/**
	 * Defaults to "10". newView reads it only when a row is inflated, so changing it later leaves
	 * existing rows with their old avatar state and arrow icon.
	 */
	private String recommendType = "10";
	/**
	 * Turned into a provider name by LoginBindPresenter.getPlatformName each time inviteByRequest
	 * runs.
	 */
	public int platformFlag;

	public AdapterFriendsRecommend(Context context) {
		super(context, R.layout.layout_loocha_friends_recommend_item);
	}

	/**
	 * Only "20" creates the status map up front; inviteByRequest creates it when needed. bindView
	 * checks for null before reading it, so rows without a status show the plain invite prompt.
	 */
	public void setRecommendType(String recommendType) {
		this.recommendType = recommendType;
		if ("20".equals(recommendType)) {
			inviteStatus = new HashMap<String, String>();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View viewItem = super.newView(context, cursor, viewGroup);
		final ItemHolder holder = new ItemHolder();
		holder.avatar = (UserAvatarView) viewItem.findViewById(R.id.id_loocha_friends_item_avatar);
		holder.group = viewItem.findViewById(R.id.id_loocha_friends_item_group);
		holder.group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (avatarClickable) {
					holder.avatar.performClick();
				} else {
					// This tag is written by bindView, which runs before the row can be tapped.
					int pos = (Integer) view.getTag(com.teltano.loochashareutil.R.id.position);
					handleItemClick(pos);
				}
			}
		});
		holder.name = (TextView) viewItem.findViewById(R.id.id_loocha_friends_item_name);
		holder.title = (TextView) viewItem.findViewById(R.id.id_loocha_friends_item_title);
		holder.phone = (TextView) viewItem.findViewById(R.id.id_loocha_friends_item_phone);
		holder.reason = (TextView) viewItem.findViewById(R.id.id_campus_friend_recommend_item_reason);
		holder.arrow = (ImageView) viewItem.findViewById(R.id.id_loocha_friends_item_arrow);
		viewItem.setTag(holder);
		// Type "10" keeps the avatar enabled. Every other type disables it and shows the invite
		// icon on the arrow.
		if ("10".equals(recommendType)) {
			holder.avatar.setEnabled(true);
		} else {
			holder.avatar.setEnabled(false);
			holder.arrow.setImageResource(R.drawable.ic_friend_invite);
		}
		holder.arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.avatar.performClick();
			}
		});
		return viewItem;
	}

	/**
	 * Both branches move the adapter's cursor to pos before they read the row.
	 */
	protected void handleItemClick(int pos) {
		if ("10".equals(recommendType)) {
			inviteByChat(pos);
		} else {
			inviteByRequest(pos);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ItemHolder holder = (ItemHolder) view.getTag();
		final String avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String phone = cursor.getString(cursor.getColumnIndex("_school_name"));
		int count = cursor.getInt(cursor.getColumnIndex("_count"));
		String reason = cursor.getString(cursor.getColumnIndex("_reason"));
		final String userId = cursor.getString(cursor.getColumnIndex("_id"));
		int columnIndex = cursor.getColumnIndex("_flag");
		if (columnIndex != -1) {
			cursor.getString(columnIndex);
		}
		CacheUser cacheUser = new CacheUser(userId, name, avatarUrl);
		holder.avatar.setCacheUser(cacheUser);
		holder.name.setText(name);
		LoochaNavigation.setVerifyNameText(holder.name, userId);
		if ("10".equals(recommendType)) {
			holder.phone.setText(phone);
		} else {
			if (inviteStatus != null && inviteStatus.containsKey(userId)) {
				holder.phone.setText(inviteStatus.get(userId));
			} else {
				holder.phone.setText(R.string.invite_friend);
			}
		}
		// INVISIBLE hides the title but keeps its space in the layout.
		holder.title.setVisibility(View.INVISIBLE);
		bindReasonLabel(holder.reason, reason, count);
		holder.group.setTag(com.teltano.loochadroid.R.id.indexPosition, userId);
		int position = cursor.getPosition();
		holder.group.setTag(com.teltano.loochashareutil.R.id.position, position);
		holder.arrow.setTag(com.teltano.loochashareutil.R.id.position, position);
	}

	/**
	 * An empty "_id" does nothing. selectedUserId is kept so that onDismiss knows whom to invite.
	 * reset() clears any earlier result before the dialog is shown again.
	 */
	private void inviteByChat(int pos) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(pos)) {
			final String avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
			final String nameTxt = cursor.getString(cursor.getColumnIndex("_name"));
			final String typeFriendRecommendId = cursor.getString(cursor.getColumnIndex("_id"));
			if (!StringUtils.isEmpty(typeFriendRecommendId)) {
				selectedUserId = typeFriendRecommendId;
				final ChatFriend chatFriend = new ChatFriend(typeFriendRecommendId, nameTxt, avatarUrl);
				getVoiceDialog().reset();
				getVoiceDialog().showWithUser(chatFriend.getCacheUser());
			}
		}
	}

	/**
	 * 自动邀请功能
	 */
	protected void inviteByRequest(int pos) {
		// Sends one invite and tracks its state in inviteStatus.
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(pos)) {
			final String nameTxt = cursor.getString(cursor.getColumnIndex("_school_name"));
			final String name = cursor.getString(cursor.getColumnIndex("_name"));
			final String userId = cursor.getString(cursor.getColumnIndex("_id"));
			List<UserEntity> tempList = new ArrayList<UserEntity>();
			// Uses "_school_name" as the invitee's display name, and "_name" only when that column
			// is null.
			tempList.add(new UserEntity(userId, nameTxt != null ? nameTxt : name));
			if (inviteStatus == null) {
				inviteStatus = new HashMap<String, String>();
			}
			String platformTypeString = LoginBindPresenter.getPlatformName(platformFlag);
			// Each callback writes a final status text and posts the refresh through mainHandler,
			// so notifyDataSetChanged runs on the main looper.
			LoginManager.getProvider(platformTypeString).invite(getContext(), tempList, new LoginListener() {
				@Override
				public void onLoginSuccess(Object data, int requestId) {
					inviteStatus.put(userId, getContext().getString(R.string.already_invite_list));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onLoginError(final int status, final String result) {
					inviteStatus.put(userId, getContext().getString(R.string.invite_friend_fail));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
							// Status -1 and -11 show a generic network-error toast. Any other
							// status shows the provider's result text.
							switch (status) {
							case -1:
							case -11:
								ToastUtil.show(getContext(), com.xinli.portalclient.R.string.network_error_try_later, 0);
								break;
							default:
								ToastUtil.show(getContext(), result, 0, 1);
								break;
							}
						}
					});
				}
			}, inviteSource);
			// Marks the row as inviting right after invite() returns and refreshes the list at
			// once.
			inviteStatus.put(userId, getContext().getString(R.string.inviting_list));
			notifyDataSetChanged();
		}
	}

	/**
	 * Maps user id to the status text shown for that row. It is null until setRecommendType("20")
	 * or the first inviteByRequest.
	 */
	Map<String, String> inviteStatus;

	/**
	 * Fills a reason label from a numeric code. An empty code clears the label. Codes 1 and 2 use
	 * plain text with no background; code 2 formats count, so count 4 fills friend_common_count
	 * with 4. Codes 3 to 5 use white text on their own backgrounds. Any other number clears the
	 * label.
	 */
	public static void bindReasonLabel(TextView reason, String reasonType, int count) {
		if (StringUtils.isAnyEmpty(new String[] { reasonType })) {
			reason.setText("");
			reason.setBackgroundDrawable(null);
		} else {
			Context context = AppContext.getInstance();
			switch (Integer.parseInt(reasonType)) {
			case 1:
				reason.setText(context.getResources().getString(R.string.friend_contact));
				reason.setTextColor(context.getResources().getColor(R.color.plain_text));
				reason.setBackgroundDrawable(null);
				break;
			case 2:
				reason.setText(context.getResources().getString(R.string.friend_common_count, count));
				reason.setTextColor(context.getResources().getColor(R.color.plain_text));
				reason.setBackgroundDrawable(null);
				break;
			case 3:
				reason.setText(R.string.str_campus_recommend_school);
				reason.setTextColor(context.getResources().getColor(android.R.color.white));
				reason.setBackgroundResource(R.drawable.bg_message_unread_new);
				break;
			case 4:
				reason.setText(R.string.str_campus_recommend_college);
				reason.setTextColor(context.getResources().getColor(android.R.color.white));
				reason.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_college);
				break;
			case 5:
				reason.setText(R.string.str_campus_recommend_city);
				reason.setTextColor(context.getResources().getColor(android.R.color.white));
				reason.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_townee);
				break;
			default:
				reason.setText("");
				reason.setBackgroundDrawable(null);
				break;
			}
		}
	}

	public static class ItemHolder {
		public UserAvatarView avatar;
		public View group;
		public TextView name;
		public TextView title;
		public TextView phone;
		public ImageView arrow;
		public TextView reason;
	}

	/**
	 * Turns off the list's own item clicks, so taps arrive only through the group and arrow
	 * listeners.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private CustomProgressDialog progressDialog;
	Handler mainHandler = new Handler(getContext().getMainLooper());
	/**
	 * Written by inviteByChat and read by onDismiss.
	 */
	private String selectedUserId;
	/**
	 * Passed unchanged as the last argument of the provider's invite call.
	 */
	private String inviteSource;

	/**
	 * When true, a group tap acts like an avatar tap instead of inviting.
	 */
	public boolean avatarClickable = true;

	/**
	 * Creates the dialog once and registers this adapter as its dismiss listener, so onDismiss can
	 * read the dialog's result code, message and recordings.
	 */
	private AddFriendWithVoiceDialog getVoiceDialog() {
		if (voiceDialog == null) {
			voiceDialog = new AddFriendWithVoiceDialog(mContext);
			voiceDialog.create();
			voiceDialog.setOnDismissListener(this);
		}
		return voiceDialog;
	}

	private AddFriendWithVoiceDialog voiceDialog;

	/**
	 * Wraps a friend request with the progress dialog and the isInviting flag, which are set
	 * before the task runs and cleared after it finishes.
	 */
	public class InviteProgressTask extends FriendRequestTask {

		public InviteProgressTask(String phone, int friendGroup, String message, ArrayList<Object> checkList) {
			super(phone, friendGroup, message, checkList);
		}

		@Override
		protected void onPreExecute() {
			isInviting = true;
			getProgressDialog().show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			getProgressDialog().dismiss();
			isInviting = false;
		}
	}

	/**
	 * While true, onDismiss starts no new request.
	 */
	protected boolean isInviting = false;

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (isInviting == false) {
			switch (getVoiceDialog().getResultCode()) {
			case 1:
				new InviteProgressTask(selectedUserId, 0, getVoiceDialog().getMessage(), getVoiceDialog().getRecordings())
						.start(new Integer[0]);
				break;
			case 3:
				new SmsFriendRequestTask(getVoiceDialog().getRecordings()).start(new String[] { selectedUserId });
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the progress dialog on first use, with style 0 and the please-wait text.
	 */
	protected CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(mContext);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(mContext.getString(R.string.please_wait));
		}
		return progressDialog;
	}

	public void setInviteSource(String inviteSource) {
		this.inviteSource = inviteSource;
	}
}
