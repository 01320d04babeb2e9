/*
 * Abstract base for space messages that adds a send status and a failed-job id to the
 * CacheSpaceBase columns and exposes the id through FailJob. Each override runs the CacheSpaceBase
 * version first and then handles its own two fields.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.utils.ConvertUtil;

public abstract class CacheSendSMsg<S extends SpaceMessageBase,E extends MessageContent> extends CacheSpaceBase<S,E> implements FailJob {
	private static final long serialVersionUID = 298268888873784361L;
	private Integer status;
	private Long fail_job_id;

	public CacheSendSMsg() {
		super();
	}

	public CacheSendSMsg(boolean flag) {
		super(flag);
	}

	public CacheSendSMsg(int type,int subType){
		super(type,subType);
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues, S e) {
		contentValues = super.fillContentValues(contentValues, e);
		MessageContent.putContentValuesNotNull(contentValues,
				"_status", status);
		MessageContent.putContentValuesNotNull(contentValues, "_fail_job_id", fail_job_id);
		return contentValues;
	}

	/**
	 * The status is copied from e only when the base parse reports success; the failed-job id is
	 * never taken from e and is set only through its setter or from a cursor.
	 */
	@Override
	public boolean parserElement(S e) {
		boolean result = super.parserElement(e);
		if (result) {
			this.setStatus(e.status);
		}
		return result;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// The base read is called before, and outside, this method's null check.
		super.fromCursor(cursor);
		if (null != cursor) {
			int index = -1;
			if ((index = cursor.getColumnIndex("_status")) != -1) {
				this.setStatus(cursor.getInt(index));
			}
			if ((index = cursor.getColumnIndex("_fail_job_id")) != -1) {
				fail_job_id= cursor.getLong(index);
			}
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return ConvertUtil.returnInt(status);
	}
	@Override
	public long getFail_job_id() {
		return ConvertUtil.returnLong(fail_job_id);
	}
	@Override
	public void setFail_job_id(long fail_job_id) {
		this.fail_job_id = fail_job_id;
	}
}
