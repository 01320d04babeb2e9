/*
 * Binds chat room message rows from a cursor into list item views on top of the personal-message
 * adapter. Rows whose extra content type is -10 get a separate fifth view type built by
 * newInfoView, and rows that isHidden reports are drawn as a one-line notice. Other rows are read
 * as CacheChatRoomMessage through getCacheElement at the cursor position and bound as an own or a
 * received bubble, chosen by the holder's side. A failed message's status icon opens a resend
 * confirmation that runs through CommandManager. showMenu gathers long-press menu items and passes
 * them to AdminActionMenu.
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
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class ChatRoomMessageAdapter extends PersonalMessageAdapter {
	public ChatRoomMessageAdapter(Context context, ViewGroup listView) {
		super(context, listView);
	}

	@Override
	public int getViewTypeCount() {
		// Index 4, returned by resolveItemType for info rows, must stay below this count, because
		// Android adapters require every item type to lie in 0..getViewTypeCount()-1.
		return 5;
	}

	@Override
	public int resolveItemType(Cursor cursor) {
		// The column is looked up by name, so the cursor must include _extra_mcontent_type.
		int contentType = cursor.getInt(cursor.getColumnIndex("_extra_mcontent_type"));
		// extra content type -10 is shown in its own info view type
		if (contentType == -10) {
			return 4;
		}
		return super.resolveItemType(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Info rows get the info layout, which is where bindView's -10 branch looks for
		// id_chat_room_extra_text.
		return resolveItemType(cursor) == 4 ? newInfoView(context, cursor, parent) : super.newView(context, cursor, parent);
	}

	@Override
	protected boolean isSentByMe(Cursor cursor) {
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		// Calling equals on the logged-in id means a null publisher id yields false rather than
		// throwing.
		return LoochaCookie.getLoochaUserId().equals(publisherId);
	}

	protected String getPublisherName(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		// A space follows a non-null name, and a null name gives an empty string, so the notice
		// never shows the word null.
		return name != null ? name + " " : "";
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return messageFromCursor(cursor);
	}

	public CacheChatRoomMessage messageFromCursor(Cursor cursor) {
		// Each call builds a new message object from the cursor's current row.
		CacheChatRoomMessage message = new CacheChatRoomMessage();
		message.fromCursor(cursor);
		return message;
	}

	@Override
	public boolean bindSpecialMessage(View view, Context context, Cursor cursor) {
		if (isHidden(cursor)) {
			// Own hidden messages name the publisher with the str_me string and others use the
			// publisher name, both formatted into str_retreat_message.
			String retreatInfo = context.getString(R.string.str_retreat_message, isSentByMe(cursor) ? context.getString(R.string.str_me) : getPublisherName(cursor));
			TextView extraText = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_chat_room_extra_text);
			if (extraText != null) {
				extraText.setBackgroundResource(com.teltano.loochadroid.college.R.drawable.bg_chat_info);
				extraText.setText(retreatInfo);
				applyInfoTextStyle(extraText);
				// Compound drawables are cleared because a recycled view may still carry icons
				// from an earlier binding.
				extraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			TextView timeText = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_item_time);
			bindTimeView(cursor, timeText);
			// Returning true tells bindView that the row is fully bound and it should stop.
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
		// The message comes from the element cache keyed by cursor position. On a miss the row is
		// left as it was.
		CacheChatRoomMessage message = (CacheChatRoomMessage) getCacheElement(Integer.valueOf(cursor.getPosition()));
		if (message == null) {
			return;
		}
		PMContent message_content = message.message_content;
		int contentType = message_content.getExtra_mcontent_type();
		String text = message_content.text_message;
		CacheChatRoomMember publisher = new CacheChatRoomMember();
		publisher.fromCursor(cursor);

		MessageViewHolder tag = null;
		// Info rows only need their text set. They have no view holder, so tag stays null here.
		if (contentType == -10) {
			TextView promptView = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_chat_room_extra_text);
			promptView.setText(text);
		} else {
			tag = (MessageViewHolder) view.getTag();
			tag.bubbleView.setTag(com.teltano.loochadroid.college.R.id.cache_element, message);
			// Storing the message and position on the bubble lets listeners attached to it recover
			// which row was touched.
			tag.bubbleView.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());

			CacheUser cacheUser = new CacheUser(publisher.uId, publisher.name, publisher.avatar);
			// Side 1 is the user's own bubble, so the avatar shows the logged-in user rather than
			// the publisher read from the row.
			if (tag.side == 1) {
				User user = LoochaCookie.getLoginUser();
				CacheUser myInfo = new CacheUser(LoochaCookie.getLoochaUserId(), user.name, user.avatar);
				tag.avatarView.setCacheUser(myInfo);

				// The previous animation and click listener are reset first because the status
				// view may be recycled from another row.
				stopRotate(tag.statusView);
				int status = cursor.getInt(cursor.getColumnIndex("_status"));
				tag.statusView.setOnClickListener(null);
				// Status 1 with an expired local time shows a spinning sending icon with no
				// message tag. Status -1 shows a failed icon that is tagged and clickable and
				// leads to onClick. Every other status hides the icon.
				if (status == 1 && isExpired(message.getLocalTime())) {
					tag.statusView.setVisibility(View.VISIBLE);
					tag.statusView.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_pm_sending);
					tag.statusView.setTag(com.teltano.loochadroid.college.R.id.cache_element, null);
					startRotate(tag.statusView);
				} else if (status == -1) {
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
				tag.nameView.setText(publisher.getDisplayName());
			}
			// Only received rows carry the sensitivity mode and message id.
			if (tag.side == 0) {
				tag.mode = message.getSensitive();
				tag.messageId = message.getIdKey();
			}
			bindContent(tag, String.valueOf(message.id), message_content, cacheUser, message.status);
		}
		// Info rows take their time label from their own layout, and bubble rows from the holder.
		if (contentType == -10) {
			TextView timeText = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_item_time);
			bindTimeView(cursor, timeText);
		} else {
			bindTimeView(cursor, tag.timeView);
		}
	}

	@Override
	protected PMContent toContent(Cursor cursor) {
		PMContent content = new PMContent();
		content.fromCursor(cursor);
		return content;
	}

	@Override
	protected void bindTimeView(Cursor cursor, TextView timeView) {
		// Both values for the current row are read before the cursor moves, because every column
		// read after the move comes from the previous row.
		String chatRoomMessageTime = cursor.getString(cursor.getColumnIndex("_time"));
		String chatRoomMessageIsSentByMe = String.valueOf(isSentByMe(cursor));
		// At position 5 the cursor moves to 4 and the two rows are compared. On the first row it
		// stays put, so the row is compared with itself. The cursor is left on the previous row,
		// so callers must bind everything else first.
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
		}
		String lastChatRoomMessageTime = cursor.getString(cursor.getColumnIndex("_time"));
		String lastChatRoomMessageIsSentByMe = String.valueOf(isSentByMe(cursor));
		updateTimeLabel(timeView, ConvertUtil.stringToLong(chatRoomMessageTime), chatRoomMessageIsSentByMe,
				ConvertUtil.stringToLong(lastChatRoomMessageTime), lastChatRoomMessageIsSentByMe);
	}

	@Override
	public void onClick(View v) {
		// Only the status icon is handled here. A sending icon has a null tag and does nothing.
		if (v.getId() == com.teltano.loochadroid.college.R.id.id_item_status) {
			final CacheChatRoomMessage message = (CacheChatRoomMessage) v.getTag(com.teltano.loochadroid.college.R.id.cache_element);
			if (message == null) {
				return;
			}
			new CustomDialog.Builder(mContext).setTextContentRes(com.teltano.loochadroid.college.R.string.sure_to_resend)
					.setPositiveButtonRes(com.teltano.loochadroid.college.R.string.menu_chat_room_resend, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("cache_element", message);
							// The message is passed under "cache_element", the same key that
							// showMenu uses.
							CommandManager.getInstance(mContext).execute(com.teltano.loochadroid.college.R.string.menu_chat_room_resend, intent, mContext, null);
						}
					}).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build().show();
		}
	}

	@Override
	public boolean showMenu(CacheElement target, Integer position) {
		// target must be a CacheChatRoomMessage, or the cast throws.
		return showMenu((CacheChatRoomMessage) target, position);
	}

	public boolean showMenu(CacheChatRoomMessage message, Integer position) {
		if (message == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("cache_element", message);
		ArrayList<Integer> menuItems = new ArrayList<>();
		String chatmessageText = message.message_content.text_message;
		// Copy is offered only for non-empty text, and the text travels in the intent as
		// "message_text".
		if (!TextUtils.isEmpty(chatmessageText)) {
			intent.putExtra("message_text", chatmessageText);
			menuItems.add(R.string.menu_message_copy);
		}
		menuItems.add(com.teltano.loochadroid.college.R.string.menu_chat_room_delete);
		menuItems.add(com.teltano.loochadroid.college.R.string.menu_personal_message_forward);
		// Resend appears only for status -1, the same status that shows the failed icon in
		// bindView.
		if (message.status == -1) {
			menuItems.add(com.teltano.loochadroid.college.R.string.menu_chat_room_resend);
		}

		// Callback is offered only on the user's own messages that canCallBack allows.
		if (TextUtils.equals(message.publisher.publisher_id, LoochaCookie.getLoochaUserId())) {
			if (message.canCallBack()) {
				menuItems.add(com.teltano.loochadroid.college.R.string.menu_chat_room_callback);
			}
		}
		PMContent pmContent = message.message_content;
		if (pmContent != null) {
			MContent mContent = pmContent.getMContentByType(76);
			if (mContent != null) {
				Emoji emoji = (Emoji) mContent.getBase();
				String customerIds = com.teltano.loochadroid.utils.ApplicationUtil.getLoochaString(mContext, "custom_emoji_ids_" + LoochaCookie.getLoochaUserId());
				// Content of type 76 is read as an Emoji. If the hash of its src is h, the stored
				// per-user string is searched for "(h)", and add-emoji is offered only when it is
				// absent.
				boolean isExist = customerIds.contains("(" + com.teltano.loochadroid.utils.crypto.HashUtil.hash(emoji.src) + ")");
				if (!isExist) {
					menuItems.add(com.teltano.loochadroid.college.R.string.menu_chat_room_add_emoji);
				}
			}
		}
		EnumSet<AdminAction> actions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
		if (menuItems.size() == 0 && actions == null) {
			return false;
		}
		String description = message.getDisplayName();
		// The message's display name is passed as the menu description.
		AdminActionMenu.showMenu(mContext, menuItems, actions, description, intent);
		return true;
	}
}
