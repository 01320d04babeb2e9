/*
 * Binds chat-room message rows from a cursor into list items, and handles resending and context
 * menus for them. Rows whose extra content type is -10 get a separate info view with plain text
 * and a time label. All other rows use a ChatItemHolder and are split by side: for side 1 (own
 * messages) the avatar comes from the signed-in account and a send-status icon is shown; for side
 * 0 the sender's avatar and name come from the row's member columns. A failed-status icon opens a
 * confirmation dialog that runs the resend command. The context menu's items depend on whether the
 * message has text and whether its status is -1.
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

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;

public class AdapterChatRoomMessage extends AdapterChatBase {
	@Override
	public boolean showElementMenu(CacheElement cacheElement, Integer position) {
		// The cast relies on the cached elements being CacheChatRoomMessage instances, which
		// readElement below produces.
		return showContextMenu((CacheChatRoomMessage) cacheElement, position);
	}

	@Override
	public CacheElement readElement(Cursor cursor) {
		return readMessage(cursor);
	}

	public AdapterChatRoomMessage(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than every value resolveViewType can return; this class adds type 3 for
		// info rows.
		return 4;
	}

	@Override
	public int resolveViewType(Cursor cursor) {
		int extra_mcontent_type = cursor.getInt(cursor.getColumnIndex("_extra_mcontent_type"));
		// extra content type -10 rows are shown with their own info view type
		if (extra_mcontent_type == -10) {
			return 3;
		}
		// Every row whose extra content type is not -10 keeps the view type chosen by the base
		// adapter.
		return super.resolveViewType(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		// Uses the same test as resolveViewType, so each info row gets the info layout that
		// bindView later searches for id_chat_room_extra_text.
		if (resolveViewType(cursor) == 3) {
			return newInfoView(context, cursor, viewGroup);
		}
		return super.newView(context, cursor, viewGroup);

	}

	@Override
	protected boolean isSelfMessage(Cursor cursor) {
		String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		// equals is called on the account's id, so a null publisher column gives false and the row
		// is not treated as the user's own.
		return AccountManager.getUserId().equals(publisher_id);
	}

	public CacheChatRoomMessage readMessage(Cursor cursor) {
		CacheChatRoomMessage cacheChatRoomMessage = new CacheChatRoomMessage();
		cacheChatRoomMessage.fromCursor(cursor);
		return cacheChatRoomMessage;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// When this returns true the row has already been bound and nothing below runs.
		if (bindUnparsedMessage(view, context, cursor)) {
			return;
		}
		CacheChatRoomMessage message = (CacheChatRoomMessage) getCachedElement(cursor.getPosition());
		// With no cached message for this position the view is left as it is.
		if (message == null) {
			return;
		}
		PMContent content = message.getMessage_content();
		int extra_mcontent_type = content.getExtra_mcontent_type();
		String text_message = content.text_message;
		// The sender's id, name and avatar are read from the same cursor row as the message.
		CacheChatRoomMember member = new CacheChatRoomMember();
		member.fromCursor(cursor);
		ChatItemHolder holder = null;
		// Info rows carry no ChatItemHolder tag, so holder stays null on this path and the time
		// view is found by id further down.
		if (extra_mcontent_type == -10) {
			TextView textView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
			textView.setText(text_message);
		} else {
			holder = (ChatItemHolder) view.getTag();
			// The message and its row position are stored on the item group so any code reading
			// these tags from the view gets the element it shows.
			holder.itemGroup.setTag(R.id.cache_element, message);
			holder.itemGroup.setTag(com.teltano.loochashareutil.R.id.position, cursor.getPosition());
			CacheUser mCacheUser = new CacheUser(member.uId, member.name, member.avatar);
			// Own messages show the account's own avatar rather than the member columns.
			if (holder.side == 1) {
				User user = AccountManager.getUser();
				CacheUser mySelfUser = new CacheUser(AccountManager.getUserId(), user.name, user.avatar);
				holder.avatarView.setCacheUser(mySelfUser);
				// Views are recycled, so any rotation left from an earlier sending row is stopped
				// before the new status is applied.
				stopAnimation(holder.statusView);
				int status = cursor.getInt(cursor.getColumnIndex("_status"));
				// The listener is cleared first so that a recycled view that once showed a failed
				// message does not keep its click handler.
				holder.statusView.setOnClickListener(null);
				if (status == 1) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setImageResource(R.drawable.ic_pm_sending);
					holder.statusView.setTag(R.id.cache_element, null);
					startRotateAnimation(holder.statusView);
				} else if (status == -1) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setImageResource(R.drawable.ic_pm_failed);
					holder.statusView.setTag(R.id.cache_element, message);
					holder.statusView.setOnClickListener(this);
				} else {
					holder.statusView.setVisibility(View.INVISIBLE);
					// Any other status hides the icon and clears its image.
					holder.statusView.setImageResource(0);
				}
			} else if (holder.side == 0) {
				holder.avatarView.setClickable(true);
				holder.avatarView.setCacheUser(mCacheUser);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(member.getDisplayName());
			}
			// The message id is passed as a string, and the sender is always built from the member
			// columns, even for own messages.
			bindMessage(holder, String.valueOf(message.getId()),  content, mCacheUser);
		}
		if (extra_mcontent_type == -10) {
			TextView timeView = (TextView) view.findViewById(R.id.id_item_time);
			bindTimeView(cursor, timeView);
		} else {
			bindTimeView(cursor, holder.timeView);
		}
	}

	@Override
	protected void bindTimeView(Cursor cursor, TextView timeView) {
		// prevTime and prevSelf hold the current row's values. time and isSelf hold the previous
		// row's values, or the current row's again on the first row, where the cursor is not
		// moved. For example, at row 5 the time of row 5 is compared with the time of row 4. At
		// row 0, row 0 is compared with itself.
		String prevTime = cursor.getString(cursor.getColumnIndex("_time"));
		String prevSelf = String.valueOf(isSelfMessage(cursor));
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
		}
		String time = cursor.getString(cursor.getColumnIndex("_time"));
		String isSelf = String.valueOf(isSelfMessage(cursor));
		updateTimeVisibility(timeView, DensityUtil.parseTime(prevTime), prevSelf, DensityUtil.parseTime(time), isSelf);
	}

	@Override
	public void onClick(View view) {
		// Only the status icon is handled here. bindView tags it with a message only when the
		// status is -1.
		int id = view.getId();
		switch (id) {
		case R.id.id_item_status:
			final CacheChatRoomMessage message = (CacheChatRoomMessage) view.getTag(R.id.cache_element);
			if (message != null) {
				// Resending waits for confirmation. The positive button passes the message under
				// "cache_element" to the resend command; cancel just closes the dialog.
				new CustomDialog.Builder(context).setTitle(com.teltano.loochadroid.R.string.alert_title).setMessage(R.string.sure_to_resend).setPositiveButton(R.string.menu_chat_room_resend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("cache_element", message);
						CommandManager.getInstance(context).execute(R.string.menu_chat_room_resend, intent, context, null);
					}
				}).setNegativeButton(com.xinli.portalclient.R.string.cancel, null).create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the menu from string ids. Copy is offered only when the text is non-empty, delete and
	 * forward are always offered, and resend only for status -1. Because delete and forward are
	 * always added, the list is never empty, so this returns true exactly when the message is
	 * non-null.
	 */
	public boolean showContextMenu(CacheChatRoomMessage mMessage, Integer position) {
		boolean bhandled = false;
		if (mMessage != null) {
			Intent intent = new Intent();
			intent.putExtra("cache_element", mMessage);
			ArrayList<Integer> list = new ArrayList<Integer>();
			String text = mMessage.getMessage_content().text_message;
			if (!TextUtils.isEmpty(text)) {
				intent.putExtra("message_text", text);
				list.add(R.string.menu_message_copy);
			}
			list.add(R.string.menu_chat_room_delete);
			list.add(R.string.menu_personal_message_forward);
			if (mMessage.status == -1) {
				list.add(R.string.menu_chat_room_resend);
			}

			if (list.size() != 0) {
				bhandled = true;
				String name = mMessage.getDisplayName();
				contextMenu.show(context, list, name, intent);
			}
		}
		return bhandled;
	}

	@Override
	protected PMContent contentFromCursor(Cursor cursor) {
		PMContent content = new PMContent();
		// The flag is set before fromCursor so it is already in effect while the row is parsed.
		content.setBlobMContents(false);
		content.fromCursor(cursor);
		return content;
	}
}
