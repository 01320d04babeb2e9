/*
 * Caches a user's custom emoji. parserElement copies a UserEmotion into public fields,
 * fillContentValues writes them as columns, and fromCursor rebuilds them with a default for each
 * column. getEmoji turns the cached fields into an Emoji.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.UserEmotion;
import com.teltano.loochadroid.utils.CursorUtils;

public class CacheCustomEmoji implements CacheElement<UserEmotion> {
	public String id;
	public long fileId;
	public String img;
	/**
	 * Never stored. It is rebuilt from img wherever img is set, so "a/b" becomes "a/b.jpg", and an
	 * empty img read from the cursor gives ".jpg".
	 */
	public String thumb;
	public long flag;
	public long time;
	public int width;
	public int height;
	private Emoji emoji;
	
	@Override
	public ContentValues fillContentValues(ContentValues cv, UserEmotion data) {
		if(cv==null){
			cv = new ContentValues();
		}
		parserElement(data);
		MessageContent.putContentValuesNotNull(cv, "_id", id);
		MessageContent.putContentValuesNotNull(cv, "_file_id", fileId);
		MessageContent.putContentValuesNotNull(cv, "_img", img);
		MessageContent.putContentValuesNotNull(cv, "_flag", flag);
		MessageContent.putContentValuesNotNull(cv, "_time", time);
		MessageContent.putContentValuesNotNull(cv, "_width", width);
		MessageContent.putContentValuesNotNull(cv, "_height", height);
		return cv;
	}

	@Override
	public boolean parserElement(UserEmotion data) {
		boolean bParser = false;
		if(data!=null){
			id = data.getId();
			fileId = data.getFileId();
			img = data.img;
			thumb = img+".jpg";//根据客户端需要动态拼接成缩略图URL

			flag = data.getFlag();
			time = data.getTime();
			width = data.getWidth();
			height = data.getHeight();
			bParser = true;
		}
		return bParser;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			id = CursorUtils.getString(cursor, "_id", "");
			fileId = CursorUtils.getLong(cursor, "_file_id",0L);
			img = CursorUtils.getString(cursor, "_img", "");
			// Built the same way as in parserElement, so both paths give the same thumbnail for
			// the same img.
			thumb = img+".jpg";
			flag = CursorUtils.getInt(cursor, "_flag",0);
			time = CursorUtils.getLong(cursor, "_time",0L);
			width = CursorUtils.getInt(cursor, "_width",0);
			height = CursorUtils.getInt(cursor, "_height",0);
		}
	}
	public boolean isFlag(){
		// True only when flag is exactly 1. Any other value, including the 0 default, counts as
		// false.
		return flag== 1L;
	}
	public Emoji getEmoji(){
		// One Emoji is created lazily, then refreshed on every call, so all callers share the same
		// instance and see later changes. Width and height are copied in as decimal strings.
		if(emoji==null){
			emoji = new Emoji();
		}
		emoji.id = id;
		emoji.src = img;
		emoji.width = String.valueOf(width);
		emoji.height = String.valueOf(height);
		return emoji;
	}

	@Override
	public String toString() {
		return "CacheCustomEmoji{" +
				"id='" + id + '\'' +
				", fileId=" + fileId +
				", img='" + img + '\'' +
				", flag=" + flag +
				", time=" + time +
				", width=" + width +
				", height=" + height +
				'}';
	}
}
