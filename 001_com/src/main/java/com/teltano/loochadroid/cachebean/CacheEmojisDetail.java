/*
 * Caches an emoji pack's details and also serves as IAdData. parserElement copies an EmojisDetail
 * into fields and works out a mini-icon path. fillContentValues stores the emoji list as JSON
 * bytes wrapped in EmojiListContainer, and fromCursor decodes those bytes back into the list. Of
 * the IAdData methods, only getBackground and getId return pack data.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.EmojisDetail;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

public class CacheEmojisDetail implements CacheElement<EmojisDetail>,IAdData {
	public String id;
	public String name;
	public String img;
	public String icon;
	private Long time;
	public String desc;
	public String zipFileSrc;
	/**
	 * Boxed, so "never set" stays null and is not written.
	 */
	private Boolean resDownloaded;
	public String miniIcon;
	public List<Emoji> emojis;
	@Override
	public String getId() {
		return id;
	}
	/**
	 * Wraps the list so the JSON form is an object with an "emojis" field. fromCursor expects that
	 * same shape.
	 */
	public static class EmojiListContainer implements Serializable{
		public List<Emoji> emojis;
	}
	@Override
	public ContentValues fillContentValues(ContentValues cv,EmojisDetail data) {
		if(cv==null){
			cv = new ContentValues();
		}
		parserElement(data);
		MessageContent.putContentValuesNotNull(cv, "_id", id);
		MessageContent.putContentValuesNotNull(cv, "_name", name);
		MessageContent.putContentValuesNotNull(cv, "_img", img);
		MessageContent.putContentValuesNotNull(cv, "_icon", icon);
        MessageContent.putContentValuesNotNull(cv, "_mini_icon", miniIcon);
		MessageContent.putContentValuesNotNull(cv, "_time", time);
		MessageContent.putContentValuesNotNull(cv, "_desc", desc);
		MessageContent.putContentValuesNotNull(cv, "_zip", zipFileSrc);
        // Stored as 1 or 0, and left out of cv while still null.
        if(resDownloaded !=null){
            MessageContent.putContentValuesNotNull(cv, "_res_downloaded", resDownloaded ?1:0);
        }
        // When emojis is null, no "_emojis" column is put, so an existing stored blob is not
        // overwritten through this cv.
        if(emojis!=null){
            EmojiListContainer emojiListContainer = new EmojiListContainer();
            emojiListContainer.emojis = emojis;
            MessageContent.putContentValuesNotNull(cv,"_emojis",JsonUtil.getJsonByte(emojiListContainer,"UTF-8"));
        }
		return cv;
	}

	@Override
	public boolean parserElement(EmojisDetail data) {
		boolean bParser = false;
		if(data!=null){
			id = data.getId();
			name = data.name;
			img = data.img;
			icon = data.icon;
			// An empty or null time string keeps the previous time value.
			if(!TextUtils.isEmpty(data.time)){
				time= ConvertUtil.stringToLong(data.time);
			}
			desc = data.desc;
			zipFileSrc = data.zip;
			emojis = data.emojis;
            resDownloaded = data.downloaded;
            // Derived from id, so id "42" gives "/demoji/42/mini.png". It overrides any mini icon
            // the source may carry.
            miniIcon = "/demoji/"+id+"/mini.png";
			bParser = true;
		}else{
			bParser = false;
		}
		return bParser;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			id = CursorUtils.getString(cursor, "_id", "");
			name = CursorUtils.getString(cursor, "_name", "");
			img = CursorUtils.getString(cursor, "_img", "");
			icon = CursorUtils.getString(cursor, "_icon", "");
            miniIcon = CursorUtils.getString(cursor, "_mini_icon", "");
			time = CursorUtils.getLong(cursor, "_time",0L);
			desc = CursorUtils.getString(cursor, "_desc", "");
			zipFileSrc = CursorUtils.getString(cursor, "_zip", "");
            // Any stored value above 0 reads as true; a missing column defaults to 0, which reads
            // as false.
            resDownloaded = CursorUtils.getInt(cursor, "_res_downloaded",0)>0;
            byte[] emojisByte = CursorUtils.getBlob(cursor, "_emojis", (byte[]) null);
            if(emojisByte!=null){
                try{
                    // If the bytes fail to parse, the exception is printed and emojis keeps its
                    // earlier value.
                    EmojiListContainer emojiListContainer = JsonUtil.getObject(emojisByte, EmojiListContainer.class);
                    emojis = emojiListContainer.emojis;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
		}
	}
	@Override
	public int getType() {
		return 0;
	}
	public long getTime() {
		return ConvertUtil.returnLong(time);
	}
    public boolean getResDownloaded(){
        return ConvertUtil.returnBoolean(resDownloaded);
    }
    public void setResDownloaded(Boolean downloaded){
        resDownloaded = downloaded;
    }
	@Override
	public String getIcon() {
		return null;
	}
	@Override
	public String getBackground() {
		return img;
	}
	@Override
	public long getRemainTime() {
		return 0;
	}

	@Override
	public String getRefId() {
		return null;
	}

    /**
     * Not persisted, and it starts as true for every new instance.
     */
    public boolean clickable = true;
}
