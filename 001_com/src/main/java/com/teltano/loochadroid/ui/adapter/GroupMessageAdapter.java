/*
 * Binds group chat message rows from a cursor into bubble views on top of the personal-message
 * adapter, reading each row as a CacheGroupMsg from the element cache by cursor position. Hidden
 * rows become a one-line notice. Conversation type 28 or content type 73 is drawn as a share card,
 * and voice rows take their unread flag from the message. Received avatars are tagged with the
 * publisher in bindView and registered for long-press in newReceivedView, and onLongClick forwards
 * them to an optional AvatarLongClickListener. showMenu builds long-press menu items, offering
 * delete to the publisher or to the owner set through setOwnerId. A failed status icon opens a
 * resend dialog that runs through CommandManager.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class GroupMessageAdapter extends PersonalMessageAdapter {

	/**
	 * When this equals the current user id, showMenu offers delete on every message. It stays null
	 * until setOwnerId is called.
	 */
	private String ownerId;
	/**
	 * Receives long-presses on received avatars. When it is null, onLongClick falls through to the
	 * parent.
	 */
	AvatarLongClickListener avatarListener;

	public GroupMessageAdapter(Context context, ViewGroup view) {
		super(context, view);
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	protected boolean isSentByMe(Cursor cursor) {
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		// Calling equals on the logged-in id means a null publisher id yields false.
		return LoochaCookie.getLoochaUserId().equals(publisherId);
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return messageFromCursor(cursor);
	}

	public CacheGroupMsg messageFromCursor(Cursor cursor) {
		CacheGroupMsg message = new CacheGroupMsg();
		message.fromCursor(cursor);
		return message;
	}

	@Override
	public View newReceivedView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newReceivedView(context, cursor, parent);
		MessageViewHolder tag = (MessageViewHolder) view.getTag();
		// Registering the adapter here pairs with the id_user_info tag that bindView puts on
		// received avatars, which onLongClick reads back.
		tag.avatarView.setOnLongClickListener(this);
		return view;
	}

	protected String getPublisherName(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		// A space follows a non-null name, and a null name gives an empty string.
		return name != null ? name + " " : "";
	}

	@Override
	public boolean bindSpecialMessage(View view, Context context, Cursor cursor) {
		if (isHidden(cursor)) {
			// The notice names the user with str_me for own messages, or with the publisher name
			// otherwise.
			String time = context.getString(R.string.str_retreat_message,
					isSentByMe(cursor) ? context.getString(R.string.str_me) : getPublisherName(cursor));
			TextView extraText = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_chat_room_extra_text);
			if (extraText != null) {
				extraText.setBackgroundResource(com.teltano.loochadroid.college.R.drawable.bg_chat_info);
				extraText.setText(time);
				applyInfoTextStyle(extraText);
				// Compound drawables are cleared because a recycled view may still carry icons
				// from another row.
				extraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			TextView timeText = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_item_time);
			bindTimeView(cursor, timeText);
			// Returning true stops bindView from doing any further binding.
			return true;
		} else {
			return super.bindSpecialMessage(view, context, cursor);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (bindSpecialMessage(view, context, cursor)) {
			return;
		}
		// On a cache miss for this position the row is left unbound.
		CacheGroupMsg message = (CacheGroupMsg) getCacheElement(Integer.valueOf(cursor.getPosition()));
		if (message == null) {
			return;
		}
		PMContent msgContent = message.getMessage_content();
		// The message and position are tagged on the whole row view as well as on the bubble
		// further down.
		view.setTag(com.teltano.loochadroid.college.R.id.cache_element, message);
		view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
		MessageViewHolder tag = (MessageViewHolder) view.getTag();
		if (!TextUtils.isEmpty(msgContent.voice_url)) {
			// A non-empty voice_url is expected to come with a type 6 sync file, because the
			// result is used without a check. Copying the unread flag lets the voice content show
			// whether it has been played.
			SyncFile voiceContent = findSyncFile(msgContent.mMContents, 6);
			voiceContent.unreadVoice = message.getUnread();
		}
		// Only received rows carry the sensitivity mode and message id.
		if (tag.side == 0) {
			tag.mode = message.getSensitive();
			tag.messageId = message.getMessage_id();
		}
		tag.bubbleView.setTag(com.teltano.loochadroid.college.R.id.cache_element, message);

		CacheUser cacheUser = message.getPublisher().getCacheUser();
		if (tag.side == 1) {
			User user = LoochaCookie.getLoginUser();
			CacheUser myInfo = new CacheUser(LoochaCookie.getLoochaUserId(), user.name, user.avatar);
			tag.avatarView.setCacheUser(myInfo);
			// The spinner and click listener are reset because the status view may come from a
			// recycled row.
			stopRotate(tag.statusView);
			int status = cursor.getInt(cursor.getColumnIndex("_status"));
			tag.statusView.setOnClickListener(null);
			// Status -1 with an expired local time shows a spinning sending icon with no tag.
			// Status 1 shows a failed icon that carries the message and routes clicks to onClick.
			// Every other status hides the icon.
			if (status == -1 && isExpired(message.getLocalTime())) {
				tag.statusView.setVisibility(View.VISIBLE);
				tag.statusView.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_pm_sending);
				tag.statusView.setTag(com.teltano.loochadroid.college.R.id.cache_element, null);
				startRotate(tag.statusView);
			} else if (status == 1) {
				tag.statusView.setVisibility(View.VISIBLE);
				tag.statusView.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_pm_failed);
				tag.statusView.setTag(com.teltano.loochadroid.college.R.id.cache_element, message);
				tag.statusView.setOnClickListener(this);
			} else {
				tag.statusView.setVisibility(View.INVISIBLE);
				tag.statusView.setImageResource(0);
			}
		} else if (tag.side == 0) {
			tag.avatarView.setClickable(true);
			tag.avatarView.setCacheUser(cacheUser);
			tag.nameView.setVisibility(View.VISIBLE);
			tag.nameView.setText(cacheUser.getDisplayName());
			// onLongClick reads this tag to find the publisher of the avatar that was pressed.
			tag.avatarView.setTag(com.teltano.loochadroid.college.R.id.id_user_info, cacheUser);
		}
		bindContent(tag, message.getMessage_id(), msgContent, cacheUser, message.getStatus());
		// The time is bound last because bindTimeView leaves the cursor on the previous row.
		bindTimeView(cursor, tag.timeView);
	}

	@Override
	protected void bindContent(MessageViewHolder holder, String messageId, PMContent content, CacheUser cacheUser, int status) {
		// The sensitive-report element is hidden before each binding, so a recycled holder does
		// not keep it from an earlier row.
		holder.hideSensitiveReport();
		int contentType = content.getExtra_mcontent_type();
		// conversation type 28 or content type 73 is shown as a shared card
		if (content.conversationType == 28 || contentType == 73) {
			holder.contentHolder.bindLiveShareMessage(content.mMContents);
			holder.applyBubbleStyle(BubbleStyle.Share);
		} else {
			super.bindContent(holder, messageId, content, cacheUser, status);
		}
	}

	@Override
	protected void bindTimeView(Cursor cursor, TextView timeView) {
		// Group rows are ordered by _create_time. Row n is compared with row n-1, and the first
		// row is compared with itself.
		String groupMessage = cursor.getString(cursor.getColumnIndex("_create_time"));
		String groupsMessageIsSentByMe = String.valueOf(isSentByMe(cursor));
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
		}
		String lastGroupsMsg = cursor.getString(cursor.getColumnIndex("_create_time"));
		String lastGroupsMsgIsSentByMe = String.valueOf(isSentByMe(cursor));
		updateTimeLabel(timeView, ConvertUtil.stringToLong(groupMessage), groupsMessageIsSentByMe,
				ConvertUtil.stringToLong(lastGroupsMsg), lastGroupsMsgIsSentByMe);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teltano.loochadroid.college.R.id.id_item_status) {
			// The message comes from the tag that bindView set on a failed status icon.
			final CacheGroupMsg msg = (CacheGroupMsg) v.getTag(com.teltano.loochadroid.college.R.id.cache_element);
			new CustomDialog.Builder(mContext).setTextContentRes(com.teltano.loochadroid.college.R.string.sure_to_resend)
					.setPositiveButtonRes(com.teltano.loochadroid.college.R.string.menu_group_chat_message_resend, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("cache_element", msg);
							CommandManager.getInstance(mContext).execute(com.teltano.loochadroid.college.R.string.menu_group_chat_message_resend, intent, mContext, null);
						}
					}).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build().show();
		}
	}

	@Override
	public boolean showMenu(CacheElement target, Integer position) {
		// target must be a CacheGroupMsg, or the cast throws.
		return showMenu((CacheGroupMsg) target, position);
	}

	public boolean showMenu(CacheGroupMsg message, Integer position) {
		if (message == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("cache_element", message);
		ArrayList<Integer> menuItems = new ArrayList<>();
		String chatmessageText = message.getMessage_content().text_message;
		// Copy is offered only for non-empty text, which is added to the intent as "message_text".
		if (!TextUtils.isEmpty(chatmessageText)) {
			intent.putExtra("message_text", chatmessageText);
			menuItems.add(R.string.menu_message_copy);
		}
		// Delete is offered when the user published the message or is the owner set through
		// setOwnerId.
		if (TextUtils.equals(LoochaCookie.getLoochaUserId(), message.getPublisher().publisher_id)
				|| TextUtils.equals(ownerId, LoochaCookie.getLoochaUserId())) {
			menuItems.add(com.teltano.loochadroid.college.R.string.menu_group_message_delete);
		}
		menuItems.add(com.teltano.loochadroid.college.R.string.menu_personal_message_forward);
		// Resend is offered for status 1, the same status that shows the failed icon in bindView.
		if (message.getStatus() == 1) {
			menuItems.add(com.teltano.loochadroid.college.R.string.menu_group_chat_message_resend);
		}
		// Callback is offered only on the user's own messages that canCallBack allows.
		if (TextUtils.equals(message.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
			if (message.canCallBack()) {
				menuItems.add(com.teltano.loochadroid.college.R.string.menu_group_chat_message_callback);
			}
		}
		MContents mContents = message.getMContents();
		if (mContents != null) {
			// Type 76 content is read as an Emoji. If the hash of its src is h, add-emoji is
			// offered unless "(h)" appears in the stored per-user id string.
			MContent mContent = mContents.getMContentByType(76);
			if (mContent != null) {
				Emoji emoji = (Emoji) mContent.getBase();
				String customerIds = ApplicationUtil.getLoochaString(mContext, "custom_emoji_ids_" + LoochaCookie.getLoochaUserId());
				boolean isExist = customerIds.contains("(" + HashUtil.hash(emoji.src) + ")");
				if (!isExist) {
					menuItems.add(com.teltano.loochadroid.college.R.string.menu_group_message_add_emoji);
				}
			}
		}
		EnumSet<AdminAction> actions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
		if (menuItems.size() == 0 && actions == null) {
			return false;
		}
		// No description is passed for group menus, unlike the chat room adapter, which uses the
		// display name.
		AdminActionMenu.showMenu(mContext, menuItems, actions, null, intent);
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// The press is consumed only for an avatar that carries user info while a listener is set.
		// Any other case goes to the parent handler.
		if (v instanceof UserAvatarView) {
			CacheUser userInfo = (CacheUser) v.getTag(com.teltano.loochadroid.college.R.id.id_user_info);
			if (userInfo != null && avatarListener != null) {
				avatarListener.onAvatarLongClick(userInfo);
				return true;
			}
		}
		return super.onLongClick(v);
	}

	public void setAvatarListener(AvatarLongClickListener listener) {
		this.avatarListener = listener;
	}

	/**
	 * Callback through which the screen receives the publisher of a received avatar that was
	 * long-pressed.
	 */
	public static interface AvatarLongClickListener {
		public void onAvatarLongClick(CacheUser userInfo);
	}
}
