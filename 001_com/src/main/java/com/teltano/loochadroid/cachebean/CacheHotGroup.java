/*
 * Implements CacheElement for GpChat with bodies that do no work: fromCursor reads nothing,
 * fillContentValues returns null, and parserElement always returns false, so
 * AbstractCacheList.setObjectList keeps none of these.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.GpChat;

public class CacheHotGroup implements CacheElement<GpChat> {
	@Override
	public void fromCursor(Cursor cursor) {

	}

	@Override
	public ContentValues fillContentValues(ContentValues values, GpChat entity) {
		return null;
	}

	@Override
	public boolean parserElement(GpChat entity) {
		return false;
	}

}
