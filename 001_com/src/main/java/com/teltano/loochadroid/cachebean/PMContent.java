package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

/**
 * Content of a chat message. Besides the MessageContent columns it keeps the message's kind and
 * the text the conversation list shows (_conversation_type, _conversation_text), and the item
 * types it holds (_mcontents_type), so that a row with a type this version can't show is known
 * without decoding it.
 */
public class PMContent extends MessageContent {

	private static final long serialVersionUID = 1L;

	/**
	 * Item types this version shows: those MessageContent parses and the extra types the chat
	 * screens handle (a user card's iOS link, 60, rides beside its own link, 59).
	 */
	private static final int[] PARSED_TYPES = {0, 2, 5, 7, 12, 17, 19, 20, 23, 24, 28, 34, 37, 38, 39, 43, 45, 46, 48, 53, 54, 55, 59, 60, 63, 67, 68, 70, 71, 73, 75, 76, 77};

	public int conversationType;
	public String conversationText;
	private String mcontentsType;
	// the sender's and the receiver's shown names, and whether this user sent the message: set
	// before the content is parsed or read
	public String fromName;
	public String toName;
	public boolean send;
	private boolean directed;

	/**
	 * The columns of the chat tables: voice, music, photo and video, contents as a blob, the extra
	 * type, one thumbnail without its size.
	 */
	public PMContent() {
		super(true);
		setBlobMContents(true);
		setHasExtraType(true);
		setNeedThumbSizeInfo(false);
		setKeepDoubleThumb(false);
	}

	/**
	 * True when the comma separated types hold one that this version doesn't show.
	 */
	public static boolean hasUnparserMType(String types) {
		if (TextUtils.isEmpty(types)) {
			return false;
		}
		for (String type : types.split(",")) {
			if (!TextUtils.isEmpty(type) && !isParsed(ConvertUtil.stringToInt(type.trim()))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isParsed(int type) {
		for (int parsed : PARSED_TYPES) {
			if (parsed == type) {
				return true;
			}
		}
		return false;
	}

	public void messageUser(String fromName, String toName) {
		this.fromName = fromName;
		this.toName = toName;
	}

	public void messageDirection(boolean send) {
		this.send = send;
		this.directed = true;
	}

	@Override
	public boolean parserElement(List<MContent> contents) {
		boolean parsed = super.parserElement(contents);
		if (parsed) {
			StringBuilder types = new StringBuilder();
			conversationType = 0;
			int mediaWords = 0;
			for (MContent mContent : contents) {
				if (TextUtils.isEmpty(mContent.getType())) {
					continue;
				}
				if (types.length() > 0) {
					types.append(',');
				}
				types.append(mContent.getType());
				int type = ConvertUtil.stringToInt(mContent.getType());
				if (type == 46) {
					// a place is the kind its row is chosen by
					conversationType = 17;
				} else if (type == 45 || type == 76) {
					// an emoji of a pack and one of the user's own: the kinds their rows are chosen by
					conversationType = type == 45 ? 16 : 31;
				} else if (type == 67 || type == 70) {
					// a snapshot photo and a shared card (with its shareable flag, 71): the kinds their rows are chosen by
					conversationType = type == 67 ? 24 : 27;
				} else if (type == 54) {
					// a shared post (the post it opens): the kind its row is chosen by
					conversationType = 9;
				} else if (conversationType == 0 && type != 0 && type != 23) {
					// (a group message's mention ids, 23, say nothing of its kind)
					conversationType = type;
				}
				if (mediaWords == 0) {
					mediaWords = mediaWords(type, mContent);
				}
				if (type == 73) {
					// a live show keeps its type as the extra type, by which its row and notice are chosen
					setExtra_mcontent_type(type);
				}
			}
			mcontentsType = types.toString();
			// a message with no words of its own, such as a picture or a voice note, gives the
			// conversation list its kind, as a group chat's row does: "[Sent Photo]" in a personal
			// message (its direction set), the bare kind elsewhere
			if (TextUtils.isEmpty(text_message) && mediaWords != 0) {
				Context context = LoochaApplication.getInstance();
				conversationText = !directed ? context.getString(mediaWords) : "[" + context.getString(send
						? R.string.string_pms_conversation_send : R.string.string_pms_conversation_recieve) + " " + context.getString(mediaWords) + "]";
			} else {
				conversationText = text_message;
			}
		}
		return parsed;
	}

	/** The words of an item's kind for the conversation list (a file's by the file's type), or 0. */
	private static int mediaWords(int type, MContent mContent) {
		if (type == 7 && mContent.getBase() instanceof SyncFile) {
			switch (ConvertUtil.stringToInt(((SyncFile) mContent.getBase()).type)) {
				case 3:
					return R.string.string_pms_conversation_photo;
				case 5:
					return R.string.string_pms_conversation_video;
				case 4:
					return R.string.string_pms_conversation_music;
				case 6:
					return R.string.string_pms_conversation_voice;
			}
		}
		// a snapshot photo (the chat's picture) is a photo too
		return type == 67 ? R.string.string_pms_conversation_photo : type == 2 ? R.string.string_pms_conversation_vcard
				: type == 45 ? R.string.string_pms_conversation_emoji : type == 76 ? R.string.str_anim_emoji_tip : 0;
	}

	/** A user card's iOS link (60) leaves its own link (59) the extra type its row is chosen by. */
	@Override
	protected void unresolvedMContent(int mContentType, MContent mContent) {
		if (mContentType != 60) {
			super.unresolvedMContent(mContentType, mContent);
		}
	}

	@Override
	public ContentValues fillContentValues(ContentValues cv, List<MContent> contentList) {
		cv = super.fillContentValues(cv, contentList);
		cv.put("_conversation_type", conversationType);
		putContentValuesNotNull(cv, "_conversation_text", conversationText);
		putContentValuesNotNull(cv, "_mcontents_type", mcontentsType);
		return cv;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		if (cursor != null) {
			int index;
			if ((index = cursor.getColumnIndex("_conversation_type")) != -1) {
				conversationType = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_conversation_text")) != -1) {
				conversationText = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_mcontents_type")) != -1) {
				mcontentsType = cursor.getString(index);
			}
		}
	}

	/**
	 * The first synced file of the given item type, or null.
	 */
	public SyncFile getSyncFileByType(int type) {
		return mMContents == null ? null : mMContents.getSyncFileByType(type);
	}
}
