/*
 * Binds group chat messages from a cursor on top of AdapterChatBase, parsing each row into a
 * CacheGroupMsg. The user's own messages show a sending or failed icon, and a failed one can be
 * tapped to confirm a resend through CommandManager. Other members' messages show their avatar and
 * name. showMessageMenu builds a per-message menu: copy for text, delete for the publisher or
 * groupAdminId, resend for failed messages, plus admin actions.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class AdapterGroupMsg extends AdapterChatBase {
	/**
	 * Compared with the current user id in showMessageMenu to offer delete on any message.
	 */
	private String groupAdminId;

	public AdapterGroupMsg(Context context) {
		super(context);
	}

	public void setGroupAdminId(String groupAdminId) {
		this.groupAdminId = groupAdminId;
	}

	@Override
	protected boolean isSelfMessage(Cursor cursor) {
		// A row counts as the user's own when "_publisher_id" equals the current account id.
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		return AccountManager.getUserId().equals(publisherId);
	}

	@Override
	public CacheElement parseElement(Cursor cursor) {
		return parseGroupMsg(cursor);
	}

	/**
	 * Reads the cursor's current row into a new CacheGroupMsg.
	 */
	public CacheGroupMsg parseGroupMsg(Cursor cursor) {
		CacheGroupMsg chatMsg = new CacheGroupMsg();
		chatMsg.fromCursor(cursor);
		return chatMsg;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Only rows that bindUnparsedMessage did not handle are bound here. If no cached element
		// exists for the position, the row is left as it was.
		if (bindUnparsedMessage(view, context, cursor) == false) {
			CacheGroupMsg chatMsg = (CacheGroupMsg) getCachedElement(cursor.getPosition());
			if (chatMsg != null) {
				PMContent content = (PMContent) chatMsg.getMessage_content();
				view.setTag(R.id.cache_element, chatMsg);
				view.setTag(com.teltano.loochashareutil.R.id.position, cursor.getPosition());
				ChatItemHolder holder = (ChatItemHolder) view.getTag();
				holder.itemGroup.setTag(R.id.cache_element, chatMsg);
				CacheUser cacheUser = chatMsg.getPublisher().getCacheUser();
				// 1：自己发送的消息，0：他人发送的消息
				if (holder.side == 1) {
					// Own messages use the current account's name and avatar, not the publisher
					// data in the row.
					User user = AccountManager.getUser();
					CacheUser selfUser = new CacheUser(AccountManager.getUserId(), user.name, user.avatar);
					holder.avatarView.setCacheUser(selfUser);
					stopAnimation(holder.statusView);
					int msgStatus = cursor.getInt(cursor.getColumnIndex("_status"));
					// The listener is cleared first so a reused row does not keep an older click
					// handler.
					holder.statusView.setOnClickListener(null);
					// A "_status" of -1 shows a spinning sending icon. A status of 1 shows the
					// failed icon, tags it with the message and makes it tappable for resend. Any
					// other status hides the icon.
					if (msgStatus == -1) {
						holder.statusView.setVisibility(View.VISIBLE);
						holder.statusView.setImageResource(R.drawable.ic_pm_sending);
						holder.statusView.setTag(R.id.cache_element, null);
						startRotateAnimation(holder.statusView);
					} else if (msgStatus == 1) {
						holder.statusView.setVisibility(View.VISIBLE);
						holder.statusView.setImageResource(R.drawable.ic_pm_failed);
						holder.statusView.setTag(R.id.cache_element, chatMsg);
						holder.statusView.setOnClickListener(this);
					} else {
						holder.statusView.setVisibility(View.INVISIBLE);
						holder.statusView.setImageResource(0);
					}
				} else if (holder.side == 0) {
					holder.avatarView.setClickable(true);
					holder.avatarView.setCacheUser(cacheUser);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(cacheUser.getDisplayName());
				}
				bindMessage(holder, chatMsg.getMessage_id(), content, cacheUser);
				// Runs last because bindTimeView moves the cursor back one row and does not move
				// it forward again.
				bindTimeView(cursor, holder.timeView);
			}
		}
	}

	@Override
	protected void bindTimeView(Cursor cursor, TextView timeView) {
		String publisheTime = cursor.getString(cursor.getColumnIndex("_create_time"));
		String isSelfMsg = String.valueOf(isSelfMessage(cursor));
		if (cursor.isFirst() == false) {
			cursor.moveToPrevious();
		}
		String publisheTimePrevious = cursor.getString(cursor.getColumnIndex("_create_time"));
		String isSelfMsgPrevious = String.valueOf(isSelfMessage(cursor));
		updateTimeVisibility(timeView, DensityUtil.parseTime(publisheTime), isSelfMsg, DensityUtil.parseTime(publisheTimePrevious), isSelfMsgPrevious);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the status icon is handled. Its tag holds the failed message that bindView set.
		case R.id.id_item_status:
			final CacheGroupMsg groupMsg = (CacheGroupMsg) v.getTag(R.id.cache_element);
			new CustomDialog.Builder(hostContext).setTitle(com.teltano.loochadroid.R.string.alert_title).setMessage(R.string.sure_to_resend)
					.setPositiveButton(R.string.menu_group_chat_message_resend, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							// The resend command receives the message under the "cache_element"
							// extra.
							intent.putExtra("cache_element", groupMsg);
							CommandManager.getInstance(hostContext)
									.execute(R.string.menu_group_chat_message_resend, intent, hostContext, null);
						}
					}).setNegativeButton(com.xinli.portalclient.R.string.cancel, null).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean showMessageMenu(CacheElement object, Integer chatType) {
		return showMessageMenu((CacheGroupMsg) object, chatType);
	}

	/**
	 * Returns false for a null message, or when there are no menu entries and no admin actions.
	 * Otherwise it shows the menu and returns true.
	 */
	public boolean showMessageMenu(CacheGroupMsg chatMsg, Integer chatType) {
		if (chatMsg == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("cache_element", chatMsg);
		ArrayList<Integer> menuList = new ArrayList<Integer>();
		// 显示权限菜单
		String text = ((PMContent) chatMsg.getMessage_content()).text_message;
		// Copy is offered only when the message has text, and that text goes to the menu in the
		// intent.
		if (TextUtils.isEmpty(text) == false) {
			intent.putExtra("message_text", text);
			menuList.add(R.string.menu_message_copy);
		}
		// Delete is offered to the message's publisher and to the group admin.
		if (TextUtils.equals(AccountManager.getUserId(), chatMsg.getPublisher().publisher_id) || TextUtils.equals(groupAdminId, AccountManager.getUserId())) {
			menuList.add(R.string.menu_group_message_delete);
		}
		// Status 1, the same value that shows the failed icon in bindView, adds the resend entry.
		if (chatMsg.getStatus() == 1) {
			menuList.add(R.string.menu_group_chat_message_resend);
		}
		EnumSet<AdminAction> adminActions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.DEVICE_FORBID,
				AdminAction.DELETE_USER);
		if (menuList.size() == 0 && adminActions == null) {
			return false;
		}
		messageMenu.show(hostContext, menuList, adminActions, null, intent);
		return true;
	}

}
