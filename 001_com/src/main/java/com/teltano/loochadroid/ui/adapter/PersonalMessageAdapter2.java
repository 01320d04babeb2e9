/*
 * Binds chat rows from a cursor into message bubbles for a one-to-one conversation, building on
 * PersonalMessageAdapter. changeCursor may refresh the shared currentUser avatar from the cursor's
 * last row before handing the cursor to the parent. bindView first tries the special renderers and
 * returns early when one claims the row. Otherwise it takes the cached CachePersonalMessage for
 * the position, sets the avatar, name and send-status icon by side, and calls bindContent, which
 * routes some content and conversation types to dedicated holder methods and the rest to the
 * parent. Tapping a failed status icon offers a resend, and a long press builds a menu from
 * string-resource ids.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.framework.ServerContentParser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.view.listener.ItemEventListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PMTrick;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.util.ArrayList;

public class PersonalMessageAdapter2 extends PersonalMessageAdapter implements ItemEventListener {
	/**
	 * The conversation partner as the code uses it: incoming bubbles show it, changeCursor can
	 * replace its avatar, and the menu uses its name as the title. bindView, bindContent and
	 * showPersonalMenu read it, so it is expected to be set through setCurrentUser before rows
	 * bind.
	 */
	private CacheUser currentUser;
	/**
	 * Starts at 10 and is exposed only through setViewMode and getViewMode; onClick reads it.
	 */
	private int viewMode = 10;
	private UserPresenter userPresenter;

	public PersonalMessageAdapter2(Context context, UserPresenter userPresenter, ViewGroup view) {
		super(context, view);
		this.userPresenter = userPresenter;
	}

	public void setCurrentUser(CacheUser user) {
		currentUser = user;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Runs only for a non-null cursor with at least one row and a set current user, and looks
		// at the final row only.
		if (null != cursor && cursor.moveToLast() && null != currentUser) {
			int index = cursor.getColumnIndex("_direction");
			// A missing column gives -1, so the update is skipped instead of reading a bad index.
			if (index != -1) {
				boolean isSentByMe = ConvertUtil.stringToBoolean(cursor.getString(index));
				if (!isSentByMe) {
					int uidIndex = cursor.getColumnIndex("_other_id");
					String uid = (uidIndex == -1) ? null : cursor.getString(uidIndex);
					int avatarIndex = cursor.getColumnIndex("_other_avatar");
					String avatar = (avatarIndex == -1) ? null : cursor.getString(avatarIndex);
					// The avatar changes only for an incoming row with both a non-empty other id
					// and a non-empty avatar. If the last row is outgoing, the avatar is left
					// unchanged.
					if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(avatar)) {
						currentUser.avatar = avatar;
					}
				}
			}
		}
		super.changeCursor(cursor);
	}

	@Override
	protected boolean isSentByMe(Cursor cursor) {
		// Unlike changeCursor, this assumes the _direction column is present.
		String value = cursor.getString(cursor.getColumnIndex("_direction"));
		return ConvertUtil.stringToBoolean(value);
	}
	
	
	/**
	 * Returns the name with a trailing space, or an empty string when it is null. The result is
	 * the format argument of the hidden-message text in bindSpecialMessage.
	 */
	protected String getOtherName(Cursor cursor){
		String name = cursor.getString(cursor.getColumnIndex("_other_name"));
		if(name!=null){
			return name+" ";
		}else {
			return "";
		}
	}

	/**
	 * Builds a new CachePersonalMessage from the cursor's current row. toElement routes the
	 * parent's element cache through here.
	 */
	public CachePersonalMessage parseMessage(Cursor cursor) {
		CachePersonalMessage cachePersonalMessage = new CachePersonalMessage();
		cachePersonalMessage.fromCursor(cursor);
		return cachePersonalMessage;
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return parseMessage(cursor);
	}

	@Override
	public int resolveItemType(Cursor cursor) {
		// Rows with content type 47 or 69 map to item type 2, and all other rows keep the parent's
		// choice. Hidden rows are not mapped here.
		if (isLoveMessage(cursor) || isConversationText(cursor)) {
			return 2;
		}
		return super.resolveItemType(cursor);
	}

	protected boolean isLoveMessage(Cursor cursor) {
		// The column is read without an index check, and the row counts only when its type equals
		// 47 exactly.
		return 47 == cursor.getInt(cursor.getColumnIndex("_extra_mcontent_type"));
	}

	protected boolean isConversationText(Cursor cursor) {
		return 69 == cursor.getInt(cursor.getColumnIndex("_extra_mcontent_type"));
	}

	@Override
	public boolean bindSpecialMessage(View view, Context context, Cursor cursor) {
		if (isLoveMessage(cursor)) {
			String love = context.getString(R.string.chat_one_see_love);
			SpannableString spannable = new SpannableString(love);
			TextView contentView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
			contentView.setText(spannable);
			contentView.setBackgroundResource(R.drawable.bg_chat_info);
			applyInfoTextStyle(contentView);
			contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
			return true;
		} else if (isConversationText(cursor)) {
			TextView contentView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
			String conversationText = cursor.getString(cursor.getColumnIndex("_conversation_text"));
			contentView.setText(conversationText);
			contentView.setBackgroundResource(R.drawable.bg_chat_info);
			applyInfoTextStyle(contentView);
			contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
			return true;
		} else if(isHidden(cursor)){
			String str ;
			// The format argument is the "me" string for own messages, or otherwise the other name
			// with the space that getOtherName adds.
			if(isSentByMe(cursor)){
				str = context.getString(R.string.str_retreat_message,context.getString(R.string.str_me));
			}else{
				str = context.getString(R.string.str_retreat_message,getOtherName(cursor));
			}
			
			TextView hiddenTextView = (TextView)view.findViewById(R.id.id_chat_room_extra_text);
			if (null != hiddenTextView) {
				hiddenTextView.setBackgroundResource(R.drawable.bg_chat_info);
				hiddenTextView.setText(str);
				applyInfoTextStyle(hiddenTextView);
				hiddenTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
			return true;
		}
		return super.bindSpecialMessage(view, context, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Position is captured first because bindTimeView can step the cursor back one row, after
		// which getPosition would differ.
		int position = cursor.getPosition();
		// 特殊处理
		if (bindSpecialMessage(view, context, cursor) || bindOfficialNewsView(view, context, cursor)) {
			return;
		}

		CachePersonalMessage pm = (CachePersonalMessage) getItem(Integer.valueOf(position));
		if (pm != null) {
			int conversationType = pm.getConversationType();
			int type = pm.getExtraType();
			PMContent messageContent = pm.message_content;
			PersonalMessageAdapter.MessageViewHolder holder = (PersonalMessageAdapter.MessageViewHolder) view.getTag();
			// For voice messages, the row's unread flag is copied onto the content that
			// findSyncFile returns for type 6.
			if (!TextUtils.isEmpty(messageContent.voice_url)) {
				findSyncFile(messageContent.mMContents, 6).unreadVoice = pm.getUnread();
			}
			if (holder.side == 0) {
				holder.mode = pm.getSensitive();
				holder.messageId = pm.messageId;
			}

			// These tags let the click and menu handlers recover the element and its position from
			// the bubble.
			holder.bubbleView.setTag(R.id.cache_element, pm);
			holder.bubbleView.setTag(R.id.position, Integer.valueOf(position));

			CacheUser cacheUser = getCurrentUser();
			// Side 1 rows use the own profile avatar and a send-status icon. The icon's rotation
			// and listener are reset first because the view may be reused.
			if (holder.side == 1) {
				CacheStudent cacheStudent = CampusSettings.getSelfProfile();
				holder.avatarView.setCacheUser(cacheStudent.getCacheUser());
				stopRotate(holder.statusView);
				int status = pm.getStatus();
				holder.statusView.setOnClickListener(null);
				// Status -1 that isExpired accepts shows the rotating sending icon. Status 1 shows
				// the failed icon, tagged with pm so onClick can offer a resend. Any other status,
				// including -1 that isExpired rejects, hides the icon.
				if (status == -1 && isExpired(pm.getLocalTime())) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setImageResource(R.drawable.ic_pm_sending);
					holder.statusView.setTag(R.id.cache_element, null);
					startRotate(holder.statusView);
				} else if (status == 1) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setImageResource(R.drawable.ic_pm_failed);
					holder.statusView.setTag(R.id.cache_element, pm);
					holder.statusView.setOnClickListener(this);
				} else {
					holder.statusView.setVisibility(View.INVISIBLE);
					holder.statusView.setImageResource(0);
				}
			} else if (holder.side == 0) {
				boolean game = false;
				// For type 43 the app info is parsed from the content data. When the partner is an
				// admin game user, the bubble shows the app's id, name and icon with a
				// non-clickable avatar. Conversation type 12 gets the win background, and every
				// other type gets the lose one.
				if (type == 43) {
					MContent mContent = pm.getMContents().getMContentByType(43);
					PMAppInfo pmAppInfo = (PMAppInfo) new ServerContentParser().parseBaseContent(43, mContent.getObject_data());
					if (LoochaCookie.isAdminGame(cacheUser.userId)) {
						game = true;
						holder.avatarView.setClickable(false);
						holder.avatarView.setCacheUser(new CacheUser(pmAppInfo.id, pmAppInfo.name, pmAppInfo.icon));
						holder.nameView.setVisibility(View.VISIBLE);
						holder.nameView.setText(pmAppInfo.name);
					}
					if (conversationType == 11 || conversationType == 13) {
						holder.contentHolder.setShareBackground(R.drawable.bg_button_challenge_lose);
					} else if (conversationType == 12) {
						holder.contentHolder.setShareBackground(R.drawable.bg_button_challenge_win);
					} else {
						holder.contentHolder.setShareBackground(R.drawable.bg_button_challenge_lose);
					}
				}
				// Restores the default avatar and name state, which a reused view may not have.
				if (!game) {
					holder.avatarView.setClickable(true);
					holder.avatarView.setCacheUser(cacheUser);
					holder.nameView.setVisibility(View.GONE);
				}
			}

			// Both sections are hidden before bindContent so that only what it re-shows stays
			// visible.
			if (holder.answerHolder != null) {
				holder.answerHolder.setVisible(false);
			}
			holder.contentHolder.setItemVisible(false);
			bindContent(holder, pm.messageId, messageContent, cacheUser, pm.getStatus());
			bindTimeView(cursor, holder.timeView);
			cacheAndAnimate(view, position);
		}
	}

	@Override
	protected void bindContent(MessageViewHolder holder, String messageUid, PMContent messageContent, CacheUser cacheUser, int status) {
		// Branches are matched in order: type 44, then conversation or extra type 20, type 68,
		// conversation 28 or type 73, conversation 30 or type 75, and otherwise the parent. The
		// sensitive-report view is hidden for every row first.
		holder.hideSensitiveReport();
		int type = messageContent.getExtra_mcontent_type();
		if (type == 44) { // 在线答题
			// The answer section is inflated on demand. If the trick content is null it stays
			// hidden, but the bubble is still applied.
			if (holder.ensureAnswerInflated()) {
				MContent m = messageContent.getMContentByType(44);
				PMTrick t = (PMTrick) m.getBase();
				if (null != t) {
					holder.answerHolder.setVisible(true);
					// Passing this adapter as the listener sends option taps back to onItemClick
					// and onItemAnimationEnd.
					holder.answerHolder.bindOptions(t.title, t.options, PersonalMessageAdapter2.this, messageUid);
				}
			}
			holder.applyBubble(true);
		} else if (messageContent.conversationType == 20 
				|| messageContent.getExtra_mcontent_type() == 20) {
			holder.applyChatBubbleDefault(false, false);
			holder.contentHolder.bindBonusMessage(holder.side == 0, messageContent.text_message, messageContent.mMContents, getCurrentUser());
		} else if (type == 68) { // 转发
			// A forwarded message on side 0 is shown with the partner, and on side 1 with the own
			// profile user.
			CacheUser usr = (holder.side == 0) ? getCurrentUser() : CampusSettings.getSelfProfile().getCacheUser();
			holder.contentHolder.bindOrderMessage(messageContent.mMContents, usr);
			holder.applyBubbleStyle(BubbleStyle.Redirect, true);
		} else if(messageContent.conversationType == 28 || type == 73) {
			holder.contentHolder.bindLiveShareMessage(messageContent.mMContents);
			holder.applyBubbleStyle(BubbleStyle.Share);
		} else if (messageContent.conversationType == 30 || type == 75) {
			holder.contentHolder.bindFallInLoveMessage(messageContent.mMContents, holder.side == 0);
			holder.applyChatBubbleDefault(false, false);
		} else {
			super.bindContent(holder, messageUid, messageContent, cacheUser, status);
		}
	}

	@Override
	protected void bindTimeView(Cursor cursor, TextView timeView) {
		// Reads the current row's time and direction, then moves back one row unless the row is
		// the first. On the first row the "previous" values equal the current ones. The cursor is
		// not moved forward again afterwards.
		String cur_time = cursor.getString(cursor.getColumnIndex("_time"));
		String cur_direction = cursor.getString(cursor.getColumnIndex("_direction"));
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
		}
		String pre_time = cursor.getString(cursor.getColumnIndex("_time"));
		String pre_direction = cursor.getString(cursor.getColumnIndex("_direction"));
		long cur_time_long = ConvertUtil.stringToLong(cur_time);
		long pre_time_long = ConvertUtil.stringToLong(pre_time);

		updateTimeLabel(timeView, cur_time_long, cur_direction, pre_time_long, pre_direction);
	}

	protected CacheUser getCurrentUser() {
		return currentUser;
	}

	@Override
	public void onClick(View view) {
		// Only the status icon is handled here. Its element tag is non-null only in the failed
		// state that bindView sets.
		if (view.getId() == R.id.id_item_status) {
			final CachePersonalMessage m = (CachePersonalMessage) view.getTag(R.id.cache_element);
			if (m != null) {
				if (getViewMode() == 2 && m.getMessageType() == 0)
				{
					this.setViewMode(2);
				}
				// On confirmation, the resend command runs through CommandManager with the message
				// stored under the "cachePersonalMessage" key.
				new CustomDialog.Builder(mContext).setMessage(R.string.sure_to_resend).setPositiveButton(R.string.menu_personal_message_resend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("cachePersonalMessage", m);
						CommandManager.getInstance(mContext).execute(R.string.menu_personal_message_resend, intent, mContext, null);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
			}
		}
	}

	@Override
	public boolean showMenu(CacheElement element, Integer position) {
		CachePersonalMessage message = (CachePersonalMessage) element;
		return showPersonalMenu(message, position);
	}

	/**
	 * Entries are added in this order: copy (when text is non-empty), delete, callback (when sent
	 * and canCallBack), forward, resend (when status is 1), and add-emoji. Delete is always added,
	 * so any non-null message opens the menu and returns true.
	 */
	public boolean showPersonalMenu(CachePersonalMessage message, Integer position) {
		if (null == message) {
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("cachePersonalMessage", message);

		ArrayList<Integer> list = new ArrayList<Integer>();
		String messageText = message.message_content.text_message;
		if (!TextUtils.isEmpty(messageText)) {
			intent.putExtra("message_text", messageText);
			list.add(R.string.menu_message_copy);
		}
		list.add(R.string.menu_personal_message_delete);
		if (message.send && message.canCallBack()) {
			list.add(R.string.menu_personal_message_callback);
		}
		int type = message.getExtraType();
		// Forward is excluded for conversation types 17, 19 and 24 and for extra types 4, 5 and 36
		// to 39. A failed lookup of the type-54 share info is treated as absent. Otherwise forward
		// requires that info to be absent or to have a non-empty message_id.
		if (message.getConversationType() != 17 && message.getConversationType() != 19 && type != 4 && type != 5
				&& type != 36 && type != 37 && type != 38 && type != 39) {
			PMShareMessageInfo shareMessageInfo = null;
			try {
				shareMessageInfo = (PMShareMessageInfo) message.getMContents().getMContentByType(54).getBase();
			} catch (Exception e) {
			}
			if ((shareMessageInfo == null || !TextUtils.isEmpty(shareMessageInfo.message_id)) && message.getConversationType() != 24) {
				// Conversation type 27 additionally needs a type-71 content whose message equals
				// "0".
				if (message.getConversationType() != 27) {
					list.add(R.string.menu_personal_message_forward);
				} else {
					MContent shareInfo = message.getMContents().getMContentByType(71);
					if (shareInfo != null && TextUtils.equals(String.valueOf(0), shareInfo.getMessage())) {
						list.add(R.string.menu_personal_message_forward);
					}
				}
			}
		}
		if (message.getStatus() == 1) {
			list.add(R.string.menu_personal_message_resend);
		}
		
		MContents mc = message.getMContents();
		if(mc!=null){
			// Add-emoji is offered unless the parenthesised hash of the emoji's src already
			// appears in the per-user stored id string. For example, hash "ab12" is searched for
			// as "(ab12)".
			MContent emoji = mc.getMContentByType(76);
			if(emoji!=null){
				Emoji base = (Emoji) emoji.getBase();
				String ids = ApplicationUtil.getLoochaString(mContext, "custom_emoji_ids_" + LoochaCookie.getLoochaUserId());
				if(!ids.contains("("+HashUtil.hash(base.src)+")")){
					list.add(R.string.menu_personal_message_add_emoji);
				}
			}
		}
		
		if (list.size() == 0) {
			return false;
		} else {
			// The partner's name becomes the menu title.
			AdminActionMenu.showMenu(mContext, list, this.getCurrentUser().name, intent);
			return true;
		}
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public int getViewMode() {
		return viewMode;
	}

	@Override
	public void onItemEvent(int type, Object object) {
	}

	@Override
	public void onItemClick(View v) {
		// Here the position tag holds the card number as a String and the object tag holds the
		// url. The search runs only when both are Strings and a presenter exists.
		Object cardNo = v.getTag(R.id.position);
		Object url = v.getTag(R.id.object);
		if (cardNo instanceof String && url instanceof String && userPresenter != null) {
			userPresenter.searchIn((String) url, (String) cardNo);
		}
	}

	@Override
	public void onItemAnimationEnd(String parent, String choose) {
		// The viewed message is stored again under its id, marked deleted.
		PersonalMessage pm = new PersonalMessage();
		pm.message = parent;
		pm.delete = "true";
		PersonalMessageProcessor pp = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
		pp.putEntity(pm);
	}
}
