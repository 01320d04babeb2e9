/*
 * Keeps full emoji package details in the _emojis table and answers whether a package's resources
 * are downloaded; each change notifies both the detail URI and the emoji URI.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.EmojisDetail;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

public class EmojisDetailProcessor extends NewBaseProcessor<EmojisDetail> implements com.teltano.loochadroid.provider.processor.EmojisDetailProcessor {

	@Override
	public String getTableName() {
		return "_emojis";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_EMOJIS_DETAIL, null);
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_EMOJIS, null);
		return false;
	}

	/**
	 * The row's columns come from CacheEmojisDetail's mapping of the entity, not from this class.
	 */
	@Override
	public void insertOrUpdate(EmojisDetail entity, SQLiteDatabase db) throws Exception {
		CacheEmojisDetail cacheEmojisDetail = new CacheEmojisDetail();
		DatabaseHelper2.upsert(db, getTableName(), cacheEmojisDetail.fillContentValues(null, entity));
	}

	/**
	 * True when a row exists for shareId with _res_downloaded equal to 1. A row with that flag
	 * cleared gives false, and any query error also gives false.
	 */
	@Override
	public boolean hasEmojiDetail(String shareId) {
		Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase()
				.query(getTableName(), null, "_id=? AND _res_downloaded=?", new String[] { shareId, "1" }, null, null, null);
		try {
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

}
