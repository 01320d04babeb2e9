/*
 * Keeps one private chat conversation entry as a local cache row and presents it as a system
 * notification. parserElement merges a server GpChat into the fields, working out the unread flag,
 * a sensitivity level and a preview text from the attachment's type bits. fillContentValues runs
 * that merge and then writes every field under a fixed column name, with the attachment stored as
 * UTF-8 JSON bytes; fromCursor reads the same column names back. The notification callbacks build
 * the title, message and launch Intent from these fields. The static helpers translate between
 * MAttach type bits and MContent or CacheFile content objects: content type 0 maps to bit 1, file
 * types 3/1000/4/5/6 to 2/16384/16/8/256, and emoji types 45/76 to 2048/524288.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheGpChat implements CacheElement<GpChat>, NotifyManager.INotification {
	/**
	 * parserElement appends the attachment type number to this prefix, so an attachment of type 8
	 * gives msgType "normal_8".
	 */
	public static final String MSG_TYPE_NORMAL = "normal_";
	/**
	 * isUnknownMsg treats a row with this msgType as known even when its attachment carries none
	 * of the recognised bits.
	 */
	public static final String MSG_TYPE_VCARD_PROMPT = "vcard_prompt";
	public static final int CHAT_MESSAGE_TYPE_DELETE = 1;
	/**
	 * Compared with the retreat field by isRetreatMsg; a retreated message shows a withdrawal text
	 * instead of its content preview.
	 */
	public static final int CHAT_MESSAGE_TYPE_RETREAT = 2;
	public String chatId;
	public String otherMid;
	public String otherName;
	public String otherAvatar;
	public String myMid;
	public String myAvatar;
	private Long time;
	/**
	 * A null value comes from parserElement when the server sends no local time; canCallBack
	 * treats 0 as no local time.
	 */
	public Long local_time;
	public boolean send;
	/**
	 * 1 means unread and 0 means read, the reverse of GpChat.read, which holds the strings
	 * "true"/"false".
	 */
	public int unread;
	public String conversationText;
	/**
	 * Set only while an attachment is parsed, from the send flag, and used as the bracketed prefix
	 * of media previews.
	 */
	private String directionText;
	private Integer status;
	public String msgType;
	/**
	 * 0 means no sensitive word, 1 an unread message with one, 2 a read message with one.
	 */
	private Integer sensitive;
	public Integer retreat;
	public MAttach attach;

	/**
	 * Two minutes in milliseconds (2 * 60 * 1000 = 120000), the window in which canCallBack allows
	 * a call back.
	 */
	private long CALL_BACK_LIMIT = 2 * 60 * 1000;

	/**
	 * Builds the server form back from the cached fields; conversationText, sensitive, local_time
	 * and retreat are not carried over.
	 */
	public GpChat convertToGpChat() {
		GpChat gpChat = new GpChat();
		gpChat.setId(chatId);
		gpChat.otherId = otherMid;
		gpChat.otherName = otherName;
		gpChat.otherAvatar = otherAvatar;
		gpChat.userId = myMid;
		gpChat.uAvatar = myAvatar;
		gpChat.attach = attach;
		gpChat.time = String.valueOf(ConvertUtil.returnLong(time));
		if (send) {
			gpChat.direction = String.valueOf(true);
		} else {
			gpChat.direction = String.valueOf(false);
		}
		// unread 1 becomes read "false"; any other value, including 0, becomes read "true".
		if (unread == 1) {
			gpChat.read = String.valueOf(false);
		} else {
			gpChat.read = String.valueOf(true);
		}
		gpChat.msgType = msgType;
		gpChat.status = ConvertUtil.returnInt(status);
		return gpChat;
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues, GpChat gpChat) {
		// A null argument is allowed and gets a fresh ContentValues, which is then returned.
		if (contentValues == null) {
			contentValues = new ContentValues();
		}
		// Parsing first makes the fields reflect gpChat; fields gpChat leaves empty keep whatever
		// this object held before, so a reused instance can carry old values into the row.
		parserElement(gpChat);
		MessageContent.putContentValuesNotNull(contentValues, "_id", chatId);
		MessageContent.putContentValuesNotNull(contentValues, "_mid", otherMid);
		MessageContent.putContentValuesNotNull(contentValues, "_name", otherName);
		MessageContent.putContentValuesNotNull(contentValues, "_avatar", otherAvatar);
		MessageContent.putContentValuesNotNull(contentValues, "_smid", myMid);
		MessageContent.putContentValuesNotNull(contentValues, "_my_avatar", myAvatar);
		MessageContent.putContentValuesNotNull(contentValues, "_time", time);
		// The direction is stored as the string "true" or "false" and fromCursor turns it back
		// with stringToBoolean.
		MessageContent.putContentValuesNotNull(contentValues, "_direction", String.valueOf(send));
		MessageContent.putContentValuesNotNull(contentValues, "_unread", unread);
		MessageContent.putContentValuesNotNull(contentValues, "_conversation_text", conversationText);
		MessageContent.putContentValuesNotNull(contentValues, "_status", status);
		MessageContent.putContentValuesNotNull(contentValues, "_msg_type", msgType);
		MessageContent.putContentValuesNotNull(contentValues, "_sensitive", sensitive);
		MessageContent.putContentValuesNotNull(contentValues, "_local_time", local_time);
		MessageContent.putContentValuesNotNull(contentValues, "_retreat", retreat);

		String jsonString = JsonUtil.getJsonString(attach);
		byte[] attachBytes = null;
		// attachBytes stays null when there is no JSON string, so the _attach column is only
		// written when an attachment serialises.
		if (jsonString != null) {
			try {
				attachBytes = jsonString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to the platform default charset if UTF-8 is reported unsupported.
				attachBytes = jsonString.getBytes();
			}
		}

		MessageContent.putContentValuesNotNull(contentValues, "_attach", attachBytes);
		return contentValues;
	}

	@Override
	public boolean parserElement(GpChat gpChat) {
		boolean result = false;
		if (gpChat != null) {
			result = true;
			// Empty strings never overwrite a field, so repeated calls merge data instead of
			// replacing it.
			if (!TextUtils.isEmpty(gpChat.getId())) {
				this.chatId = gpChat.getId();
			}
			if (!TextUtils.isEmpty(gpChat.otherId)) {
				this.otherMid = gpChat.otherId;
			}
			if (!TextUtils.isEmpty(gpChat.otherName)) {
				this.otherName = gpChat.otherName;
			}
			if (!TextUtils.isEmpty(gpChat.otherAvatar)) {
				this.otherAvatar = gpChat.otherAvatar;
			}
			if (!TextUtils.isEmpty(gpChat.userId)) {
				this.myMid = gpChat.userId;
			}
			if (!TextUtils.isEmpty(gpChat.uAvatar)) {
				this.myAvatar = gpChat.uAvatar;
			}
			if (!TextUtils.isEmpty(gpChat.time)) {
				this.time = ConvertUtil.stringToLong(gpChat.time);
			}
			// Unlike the other text fields, an empty local time clears the field to null rather
			// than keeping the old value.
			if (!TextUtils.isEmpty(gpChat.local_time)) {
				local_time = ConvertUtil.stringToLong(gpChat.local_time);
			} else {
				local_time = null;
			}
			if (!TextUtils.isEmpty(gpChat.direction)) {
				// Only the exact string "true" marks the message as sent; any other non-empty text
				// means received.
				this.send = String.valueOf(true).equals(gpChat.direction);
			}
			if (!TextUtils.isEmpty(gpChat.read)) {
				// "true" gives 0; "false", any other text or an empty value (line below) gives 1,
				// so unread is the default.
				this.unread = String.valueOf(true).equals(gpChat.read) ? 0 : 1;
			} else {
				this.unread = 1;
			}
			// These three are copied unconditionally, so a null in gpChat replaces the previous
			// value.
			this.msgType = gpChat.msgType;
			this.status = gpChat.status;
			this.retreat = ConvertUtil.returnInt(gpChat.retreat);

			if (gpChat.attach != null) {
				attach = gpChat.attach;
				// The derived type string replaces the msgType copied just above whenever an
				// attachment exists.
				msgType = MSG_TYPE_NORMAL + gpChat.attach.type;

				Context context = LoochaApplication.getInstance();
				// Needs send to be parsed first, because the direction label chosen here prefixes
				// the media previews built below.
				directionText = context.getString(send ? R.string.string_pms_conversation_send : R.string.string_pms_conversation_recieve);
				// retreat was set from gpChat earlier in this method, so the check sees the new
				// value.
				if (!isRetreatMsg()) {
					// attach.type is a bit set of attachment kinds
					if ((attach.type & 1L) != 0) {
						// The order of the tests sets priority when several bits are present: for
						// type 3 (text plus photo) the plain text attach.m wins.
						conversationText = attach.m;
					} else if ((attach.type & 2L) != 0 || (attach.type & 4L) != 0 || (attach.type & 0x4000L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_photo));
					} else if ((attach.type & 8L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_video));
					} else if ((attach.type & 0x10L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_music));
					} else if ((attach.type & 0x100L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_voice));
					} else if ((attach.type & 0x20L) != 0 || (attach.type & 0x40L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_forward_message));
					} else if ((attach.type & 0x80L) != 0) {
						conversationText = attach.title;
					} else if ((attach.type & 0x400L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_vcard));
					} else if ((attach.type & 0x200L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.string_pms_conversation_trick));
					} else if ((attach.type & 0x800L) != 0) {
						conversationText = "<" + attach.name + ">";
					} else if ((attach.type & 0x80000L) != 0) {
						conversationText = generateMediaConversationText(context.getString(R.string.str_anim_emoji_tip));
					} else if (((attach.type & 0x1000L) != 0)) {
						conversationText = generateMediaConversationText(context.getString(R.string.str_avatar_view_request));
					} else if (((attach.type & 0x2000L) != 0) && (!send)) {
						conversationText = "[" + context.getString(R.string.str_avatar_view_allowed) + "]";
					}
				} else {
					conversationText = context.getString(R.string.str_retreat_message
							, send ? context.getString(R.string.str_me) : context.getString(R.string.str_other));
				}
			}
			// Uses the field, not gpChat.attach, so an attachment kept from an earlier parse still
			// drives the sensitivity check.
			if (attach != null && attach.m != null) {
				// For example an unread message whose text holds a sensitive word gets 1; the same
				// message once read gets 2.
				if (unread == 1 && ConvertUtil.isContainSensitiveWord(attach.m)) {
					this.sensitive = 1;
				} else if (ConvertUtil.isContainSensitiveWord(attach.m)) {
					this.sensitive = 2;
				} else {
					this.sensitive = 0;
				}
			} else {
				this.sensitive = 0;
			}
		}
		return result;
	}

	/**
	 * For direction label D and media label M this returns "[D M]"; with no direction label it
	 * returns M alone.
	 */
	private String generateMediaConversationText(String text) {
		if (!TextUtils.isEmpty(directionText)) {
			return new StringBuffer().append('[').append(directionText).append(' ').append(text).append(']').toString();
		} else {
			return text;
		}
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// Each column is optional; a column missing from the cursor leaves the matching field
		// unchanged.
		if (cursor != null) {
			int columnIndex = -1;
			columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				chatId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_mid");
			if (columnIndex != -1) {
				otherMid = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_name");
			if (columnIndex != -1) {
				otherName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_avatar");
			if (columnIndex != -1) {
				otherAvatar = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_smid");
			if (columnIndex != -1) {
				myMid = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_my_avatar");
			if (columnIndex != -1) {
				myAvatar = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1) {
				time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_local_time");
			if (columnIndex != -1) {
				// A NULL stored value is read as 0 by the SQLite cursor, which getLocalTime and
				// canCallBack treat as no local time.
				local_time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_direction");
			if (columnIndex != -1) {
				send = ConvertUtil.stringToBoolean(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_unread");
			if (columnIndex != -1) {
				unread = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1) {
				status = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_conversation_text");
			if (columnIndex != -1) {
				conversationText = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_msg_type");
			if (columnIndex != -1) {
				msgType = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sensitive");
			if (columnIndex != -1) {
				sensitive = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_retreat");
			if (columnIndex != -1) {
				retreat = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_attach");
			if (columnIndex != -1) {
				byte[] jsonBytes = cursor.getBlob(columnIndex);
				try {
					// A blob that fails to parse is logged and leaves attach with its previous
					// value.
					attach = JsonUtil.toObject(jsonBytes, MAttach.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public long getLocalTime() {
		return ConvertUtil.returnLong(local_time);
	}

	public boolean canCallBack() {
		long currentTime = System.currentTimeMillis();
		// For a local time 90 s ago the difference 90000 is within 120000 and returns true; at 3
		// minutes (180000) it returns false.
		return getLocalTime() != 0 && (currentTime - getLocalTime()) <= (CALL_BACK_LIMIT);
	}

	public int getSensitive() {
		return sensitive;
	}

	public int getStatus() {
		return ConvertUtil.returnInt(status);
	}

	public long getTime() {
		return ConvertUtil.returnLong(time);
	}

	@Override
	public int getNotifyId() {
		return NotifyManager.INotification.NOTIFY_TYPE_4;
	}

	public int getIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public String getIdentity() {
		return this.otherMid;
	}

	@Override
	public long getWhen() {
		return getTime();
	}

	@Override
	public String getTicker(int maxSize, int currentSize) {
		return getMessage(maxSize, currentSize);
	}

	@Override
	public String getTitle(int maxSize, int currentSize) {
		String title = otherName;
		Context context = LoochaApplication.getInstance();
		// With maxSize 1 and currentSize 3 the title is the sender's name plus the multi-message
		// suffix for 3; any maxSize above 1 uses the generic title alone.
		if (maxSize == 1) {
			if (currentSize > 1) {
				title += context.getString(R.string.notification_gp_chat_title_multi, currentSize);
			}
		} else {
			title = context.getString(R.string.notification_gp_chat_title);
		}
		return title;
	}

	@Override
	public String getMessage(int maxSize, int currentSize) {
		// Both counts must exceed 1 for the summary text; otherwise the stored preview text is
		// shown.
		if (maxSize > 1 && currentSize > 1) {
			Context context = LoochaApplication.getInstance();
			return context.getString(R.string.notification_gp_chat_msg_multi, maxSize, currentSize);
		} else {
			return conversationText;
		}
	}

	@Override
	public String getIdKey() {
		return this.chatId;
	}

	@Override
	public Object getObject() {
		// getIntent reads its objects as CacheUser, the type built here.
		return new CacheUser(otherMid, otherName, "");
	}

	@Override
	public Intent getIntent(List<Object> objects) {
		Intent intent = new Intent();
		Set<String> chatFriendSet = new HashSet<String>();
		// The list is cast without checking, so every element must be a CacheUser or the loop
		// throws ClassCastException; the set removes repeats of the same user id.
		for (CacheUser chatFriend : (List<CacheUser>) (Object) objects) {
			chatFriendSet.add(chatFriend.userId);
		}
		Context context = LoochaApplication.getInstance();
		// Three notifications from one user still give a set of size 1 and open that single chat;
		// an empty list or several users go to the general chat list instead.
		if (chatFriendSet.size() == 1) {
			// Takes the first element as the chat partner, which is only correct because all
			// elements share one user id here.
			CacheUser chatFriend = (CacheUser) objects.get(0);
			intent.setClass(context, AppDelegate.getInstance().getSearchActivity());
			intent.putExtra("my_user_id", myMid);
			intent.putExtra("chat_friend", chatFriend.getChatFriend());
		} else {
			intent.setClass(context, AppDelegate.getInstance().getCampusActivity());
			intent.putExtra("category", 10);
			intent.putExtra("title", context.getString(R.string.anonymous_chat));
		}
		// Starts the activity in a new task and clears activities above an existing instance,
		// since the start comes from outside an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_from_notice", true);
		return intent;
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	@Override
	public boolean isNotification() {
		return true;
	}

	@Override
	public boolean isNotifyVolume() {
		return true;
	}

	@Override
	public boolean isNotifyVibrator() {
		return true;
	}

	/**
	 * A message is unknown when its msgType is not the vcard prompt and it has no attachment or
	 * none of the sixteen bits listed; for example an attachment of type 0x8000 alone counts as
	 * unknown.
	 */
	public boolean isUnknownMsg() {
		return !TextUtils.equals(msgType, CacheGpChat.MSG_TYPE_VCARD_PROMPT)
				&& (attach == null || ((attach.type & 1L) == 0
				&& (attach.type & 2L) == 0
				&& (attach.type & 4L) == 0
				&& (attach.type & 8L) == 0
				&& (attach.type & 0x10L) == 0
				&& (attach.type & 0x20L) == 0
				&& (attach.type & 0x40L) == 0
				&& (attach.type & 0x80L) == 0
				&& (attach.type & 0x100L) == 0
				&& (attach.type & 0x200L) == 0
				&& (attach.type & 0x400L) == 0
				&& (attach.type & 0x800L) == 0
				&& (attach.type & 0x1000L) == 0
				&& (attach.type & 0x2000L) == 0
				&& (attach.type & 0x4000L) == 0
				&& (attach.type & 0x80000L) == 0));
	}

	/**
	 * Only the first content is read; a null or empty list returns an MAttach with its default
	 * values.
	 */
	public static MAttach getAttachByMContentList(List<MContent> contents) {
		MAttach attach = new MAttach();
		if (contents != null && contents.size() > 0) {
			MContent mContent = contents.get(0);
			// The content type must be numeric text, since Integer.valueOf throws
			// NumberFormatException otherwise.
			int type = Integer.valueOf(mContent.getType());
			switch (type) {
				case 0:
					attach.type = 1L;
					attach.m = mContent.getMessage();
					break;
				case 7:
					// For type 7 the base must be a SyncFile; a file type outside 3, 1000, 4, 5
					// and 6 leaves attach.type at its default.
					SyncFile base = (SyncFile) mContent.getBase();
					int fileType = ConvertUtil.stringToInt(base.type);
					switch (fileType) {
						case 3:
						case 1000:
							// File type 1000 maps to bit 16384 (0x4000) and 3 to bit 2; both share
							// the photo preview in parserElement.
							if (fileType == 1000) {
								attach.type = 16384L;
							} else {
								attach.type = 2L;
							}
							attach.name = base.name;
							attach.src = base.uri;
							attach.localUri = base.local_uri;
							attach.link = base.sub_uri;
							attach.id = base.file_id;
							// Size metadata is optional; without it width and height stay unset.
							if (!CommonTextUtils.isBlank(base.meta_data)) {
								FileMetaData metaData = JsonUtil.getObject(base.meta_data, FileMetaData.class);
								if (metaData != null) {
									attach.width = String.valueOf(metaData.srcWidth);
									attach.height = String.valueOf(metaData.srcHeight);
								}

							}
							break;
						case 4:
							attach.type = 16L;
							attach.name = base.name;
							attach.src = base.uri;
							attach.localUri = base.local_uri;
							attach.id = base.file_id;
							if (!CommonTextUtils.isBlank(base.meta_data)) {
								FileMetaData metaData = JsonUtil.getObject(base.meta_data, FileMetaData.class);
								if (metaData != null) {
									attach.duration = String.valueOf(metaData.duration);
								}
							}
							break;
						case 5:
							attach.type = 8L;
							attach.name = base.name;
							attach.src = base.uri;
							attach.localUri = base.local_uri;
							attach.link = base.sub_uri;
							attach.id = base.file_id;
							if (!CommonTextUtils.isBlank(base.meta_data)) {
								FileMetaData metaData = JsonUtil.getObject(base.meta_data, FileMetaData.class);
								if (metaData != null) {
									attach.width = String.valueOf(metaData.srcWidth);
									attach.height = String.valueOf(metaData.srcHeight);
									attach.duration = String.valueOf(metaData.duration);
								}
							}
							break;
						case 6:
							attach.type = 256L;
							attach.name = base.name;
							attach.src = base.uri;
							attach.localUri = base.local_uri;
							attach.id = base.file_id;
							if (!CommonTextUtils.isBlank(base.meta_data)) {
								FileMetaData metaData = JsonUtil.getObject(base.meta_data, FileMetaData.class);
								if (metaData != null) {
									attach.duration = String.valueOf(metaData.duration);
								}
							}
							break;
					}
					break;
				case 45:
					// The type bit is set even when the emoji is null, so the attachment still
					// reads as an emoji.
					Emoji emoji = (Emoji) mContent.getBase();
					attach.type = 2048L;
					if (emoji != null) {
						attach.name = emoji.name;
						attach.id = emoji.id;
						attach.width = emoji.width;
						attach.height = emoji.height;
						attach.src = emoji.src;
					}

					break;
				case 76:
					Emoji emoji_chat = (Emoji) mContent.getBase();
					attach.type = 524288L;
					if (emoji_chat != null) {
						attach.name = emoji_chat.name;
						attach.id = emoji_chat.id;
						attach.width = emoji_chat.width;
						attach.height = emoji_chat.height;
						attach.src = emoji_chat.src;
					}
					break;
				case 53:
					attach.type = 32L;
					attach.link = mContent.getMessage();
					break;
				case 12:
					attach.type = 128L;
					attach.title = mContent.getMessage();
					break;
				case 59:
					attach.type = 64L;
					attach.redirect = mContent.getMessage();
					break;
			}
		}
		return attach;
	}

	/**
	 * Returns a mixed list of CacheFile, String or MContent; types are matched by equality, not by
	 * bit, so a combined type such as 3 yields an empty list, and any exception is logged and the
	 * list built so far returned.
	 */
	public static <T extends MAttach> List getContentsByAttach(T attach) {
		List contents = new ArrayList();
		try {
			if (attach != null) {
				SyncFile syncFile;
				CacheFile cacheFile;
				MContent mContent;
				if (attach.type == 2L || attach.type == 4L || attach.type == 16384L) {
					syncFile = new SyncFile();
					// Bit 16384 becomes file type "1000"; bits 2 and 4 both become "3", with bit 4
					// kept only as the gif flag below.
					syncFile.type = String.valueOf(attach.type == 16384L ? 1000 : 3);
					// Falls back to the remote source when no local path is known.
					syncFile.local_uri = TextUtils.isEmpty(attach.localUri) ? attach.src : attach.localUri;
					syncFile.uri = attach.src;
					if (!TextUtils.isEmpty(attach.src)) {
						// An explicit link wins; otherwise a source that is not a media file gets
						// ".jpg" appended, so "a/b" becomes "a/b.jpg".
						if (!TextUtils.isEmpty(attach.link)) {
							syncFile.sub_uri = attach.link;
						} else {
							if (!FileUtils.isMediaFile(attach.src)) {
								syncFile.sub_uri = attach.src + ".jpg";
							} else {
								syncFile.sub_uri = attach.src;
							}
						}

					}
					syncFile.name = attach.name;
					syncFile.file_id = attach.id;
					FileMetaData metaData = new FileMetaData();
					metaData.gifFlag = attach.type == 4L;
					metaData.srcWidth = ConvertUtil.stringToInt(attach.width);
					metaData.srcHeight = ConvertUtil.stringToInt(attach.height);
					// The thumbnail size is set equal to the source size.
					metaData.thumbnailWidth = ConvertUtil.stringToInt(attach.width);
					metaData.thumbnailHeight = ConvertUtil.stringToInt(attach.height);
					syncFile.meta_data = metaData.toJson();
					cacheFile = new CacheFile();
					cacheFile.parserElement(syncFile);
					contents.add(cacheFile);
				} else if (attach.type == 256L || attach.type == 16L) {
					syncFile = new SyncFile();
					// Bit 256 becomes file type "6" and bit 16 becomes "4", mirroring
					// getAttachByMContentList.
					syncFile.type = String.valueOf(attach.type == 256L ? 6 : 4);
					syncFile.local_uri = TextUtils.isEmpty(attach.localUri) ? attach.src : attach.localUri;
					syncFile.uri = attach.src;
					if (!TextUtils.isEmpty(attach.src)) {
						if (!FileUtils.isMediaFile(attach.src)) {
							syncFile.sub_uri = attach.src + ".jpg";
						} else {
							syncFile.sub_uri = attach.src;
						}
					}
					syncFile.name = attach.name;
					syncFile.file_id = attach.id;
					FileMetaData metaData = new FileMetaData();
					metaData.duration = ConvertUtil.stringToInt(((MAttach) attach).duration);
					syncFile.meta_data = metaData.toJson();
					cacheFile = new CacheFile();
					cacheFile.parserElement(syncFile);
					contents.add(cacheFile);
				} else if (attach.type == 8L) {
					syncFile = new SyncFile();
					syncFile.type = String.valueOf(5);
					syncFile.local_uri = TextUtils.isEmpty(attach.localUri) ? attach.src : attach.localUri;
					syncFile.uri = attach.src;
					if (!TextUtils.isEmpty(attach.src)) {
						if (!TextUtils.isEmpty(attach.link)) {
							syncFile.sub_uri = attach.link;
						} else {
							if (!FileUtils.isMediaFile(attach.src)) {
								syncFile.sub_uri = attach.src + ".jpg";
							} else {
								syncFile.sub_uri = attach.src;
							}
						}
					}
					syncFile.name = attach.name;
					syncFile.file_id = attach.id;
					FileMetaData metaData = new FileMetaData();
					metaData.duration = ConvertUtil.stringToLong(((MAttach) attach).duration);
					syncFile.meta_data = metaData.toJson();
					cacheFile = new CacheFile();
					cacheFile.parserElement(syncFile);
					contents.add(cacheFile);
				} else if (attach.type == 1L) {
					// Text attachments are returned as the raw String, which
					// convertMAttachToMContent wraps as content type 0.
					contents.add(attach.m);
				} else if (attach.type == 2048L) {
					Emoji emoji = new Emoji();
					emoji.id = attach.id;
					emoji.name = attach.name;
					emoji.src = attach.src;
					emoji.width = attach.width;
					emoji.height = attach.height;

					mContent = new MContent();
					// Content types 45 and 76 match the codes read in getAttachByMContentList,
					// with the emoji id as item.
					mContent.setType(String.valueOf(45));
					mContent.setItem(emoji.id);
					mContent.setObject_data(emoji);
					contents.add(mContent);
				} else if (attach.type == 524288L) {
					Emoji emoji_chat = new Emoji();
					emoji_chat.id = attach.id;
					emoji_chat.name = attach.name;
					emoji_chat.src = attach.src;
					emoji_chat.width = attach.width;
					emoji_chat.height = attach.height;

					mContent = new MContent();
					mContent.setType(String.valueOf(76));
					mContent.setItem(emoji_chat.id);
					mContent.setObject_data(emoji_chat);
					contents.add(mContent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contents;
	}

	/**
	 * Only the first element is converted; emoji results are MContent, not CacheFile or String, so
	 * an attachment of type 2048 returns null, as does an empty list.
	 */
	public static MContent convertMAttachToMContent(MAttach attach) {
		List contents = getContentsByAttach(attach);
		if (contents.size() > 0) {
			Object object = contents.get(0);
			if (object instanceof CacheFile) {
				MContent mContent = new MContent();
				mContent.setType(String.valueOf(7));
				// attach cannot be null here because a null attachment gives an empty list and
				// never reaches this branch.
				mContent.setItem(attach.id);
				mContent.setObject_data(((CacheFile) object).syncFile);
				return mContent;
			} else if (object instanceof String) {
				MContent mContent = new MContent();
				mContent.setMessage((String) object);
				mContent.setType(String.valueOf(0));
				return mContent;
			}
		}
		return null;
	}


	/**
	 * True only when retreat equals CHAT_MESSAGE_TYPE_RETREAT (2).
	 */
	public boolean isRetreatMsg() {
		return ConvertUtil.returnInt(retreat) == CHAT_MESSAGE_TYPE_RETREAT;
	}
}
