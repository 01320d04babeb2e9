/*
 * Shared base for emoji table processors: it stores EmojisDetail rows keyed by id in whatever
 * table a subclass names through getTableName, and gives subclasses a page cache.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.EmojisDetail;
import com.teltano.loochadroid.provider.processor.EmojiProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.StringPairCache;

public abstract class EmojiBaseProcessor extends NewBaseProcessor<EmojisDetail> implements EmojiProcessor{

	protected StringPairCache pageCache = new StringPairCache();

	/**
	 * Writes only the _id column; subclasses that need more columns, such as the panel's order,
	 * override this.
	 */
	@Override
	public void insertOrUpdate(EmojisDetail entity, SQLiteDatabase db) throws Exception {
		ContentValues contentValues = new ContentValues();
		MessageContent.putContentValuesNotNull(contentValues, "_id", entity.getId());
		DatabaseHelper2.upsert(db, getTableName(), contentValues);
	}

}
