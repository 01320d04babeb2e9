/*
 * Wraps a MessageContent of type E with creation and update times, an optional publisher and a
 * small extra record, and maps a server Content to and from cache storage. parserElement turns the
 * entity's time strings into longs, passes the publisher id, name and avatar to the CachePublisher
 * as a UserEntity, hands entity.content to the wrapped message and stores mine and schoolName in
 * ExtraContent. fillContentValues parses first and then writes every part into one ContentValues,
 * and fromCursor reads them back from one row. The no-argument constructor leaves message_content
 * and publisher null, so both must be assigned before these methods run while isPublisherOn is
 * true.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

public class CacheContent<E extends MessageContent> implements CacheElement<Content> {

	private static final long serialVersionUID = -716194516199191110L;
    /**
     * Decides whether the publisher is parsed, saved, loaded and copied.
     */
    private boolean isPublisherOn = true;
	public CacheContent() {
		super();
	}
	public CacheContent(E content,boolean isPublisherOn) {
		super();
		if(isPublisherOn()){
			this.publisher = new CachePublisher();
		}
		this.message_content = content;
        this.isPublisherOn = isPublisherOn;
	}

    public CacheContent(E content) {
        this(content, true);
    }

    /**
     * Saved as a UTF-8 JSON blob in "_extra_content"; mine keeps the server's string and isMine
     * converts it through ConvertUtil.stringToBoolean.
     */
    public static class ExtraContent implements Serializable{
        private static final long serialVersionUID = 6839008817909249232L;
        public String schoolName;
        String mine;
        public boolean isMine(){
            return ConvertUtil.stringToBoolean(mine);
        }
    }
    protected boolean isPublisherOn(){
		return isPublisherOn;
	}
	public CachePublisher publisher;
	public E message_content;
	private Long create_time;
    private Long update_time;
	private ExtraContent extra;

	/**
	 * Copies both times and re-parses the other wrapper's message contents into this message. The
	 * publisher object is shared by reference, and only when both wrappers have publishers on.
	 */
	public void copyContent(CacheContent cache){
		this.setCreate_time(cache.getCreate_time());
        this.setUpdate_time(cache.getUpdate_time());
		this.message_content.parserElement(cache.message_content.getContents());
		if(isPublisherOn() && cache.isPublisherOn()) {
			this.publisher = cache.publisher;
		}
	}
	@Override
	public ContentValues fillContentValues(ContentValues values,Content entity) {
		if(values == null) {
			values = new ContentValues();
		}
		// Merging first means a null entity writes the values already held.
		parserElement(entity);
		MessageContent.putContentValuesNotNull(values, "_create_time", create_time);
		MessageContent.putContentValuesNotNull(values, "_update_time", update_time);
		message_content.fillContentValues(values, null);
		if(isPublisherOn()){
			publisher.fillContentValues(values, null);
		}
		// The extra blob is written only once getExtraContent, parserElement or fromCursor has
		// created it.
		if(extra != null){
			MessageContent.putContentValuesNotNull(values, "_extra_content", JsonUtil.getJsonByte(extra, "UTF-8"));
		}
		return values;
	}

	@Override
	public boolean parserElement(Content entity) {
		boolean hasData = false;
		if(entity != null) {
			hasData = true;
			if(entity.time != null) {
				setCreate_time(ConvertUtil.stringToLong(entity.time));
			}
            if(entity.update != null) {
                setUpdate_time(ConvertUtil.stringToLong(entity.update));
            }
			if(isPublisherOn()){
				// The publisher id, name and avatar come from top-level Content fields, not from
				// the message content.
				UserEntity user = new UserEntity(entity.publisher, entity.name, entity.avatar);
				publisher.parserElement(user);
			}
			message_content.parserElement(entity.content);
			if(entity.mine != null){
				getExtraContent().mine = entity.mine;
			}
			if(entity.schoolName != null){
				getExtraContent().schoolName = entity.schoolName;
			}
		}
		return hasData;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null) {
			int index = -1;
			if((index = cursor.getColumnIndex("_create_time")) != -1) {
				setCreate_time(cursor.getLong(index));
			}
			if((index = cursor.getColumnIndex("_update_time")) != -1) {
				setUpdate_time(cursor.getLong(index));
			}
			if(isPublisherOn()){
				publisher.fromCursor(cursor);
			}
			message_content.fromCursor(cursor);
			// Null is passed as the fallback; when no bytes come back, or parsing fails, the
			// previous extra is kept.
			byte[] extraContent = CursorUtils.getBlob(cursor, "_extra_content", (byte[]) null);
			if(extraContent != null){
				try {
					extra = JsonUtil.getByteObject(extraContent, ExtraContent.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public long getCreate_time() {
		return ConvertUtil.returnLong(create_time);
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUpdate_time() {
		return ConvertUtil.returnLong(update_time);
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	/**
	 * Created on demand, so parserElement can set mine or schoolName without a null check.
	 */
	public ExtraContent getExtraContent(){
		if(extra == null){
			extra = new ExtraContent();
		}
		return extra;
	}
}
