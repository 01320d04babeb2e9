/*
 * Maintains rows of the _sync_files table for local files, matched either by local path and user
 * id or by row id, with writes going through DatabaseHelper2.upsert. setCacheFilePath reuses an
 * existing row where it can. writeCacheFile writes a file's values without checking them.
 * addCacheFile removes rows and returns how many were deleted.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.CacheFileProcessor;

public class SyncFileProcessor implements CacheFileProcessor {

	@Override
	public void setCacheFilePath(CacheFile cacheFile, String spaceId) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		String displayFile = "_local_path=? AND _user_id=?";
		// An empty local path does nothing, as there is no key to match.
		if (!TextUtils.isEmpty(cacheFile.localPath)) {
			String[] displayFiles = new String[] { cacheFile.localPath, spaceId };
			Cursor oldFile = db.query("_sync_files", null, displayFile, displayFiles, null, null, null);
			try {
				if (oldFile != null && oldFile.moveToFirst()) {
					CacheFile old = new CacheFile();
					old.fromCursor(oldFile);
					// An uploaded row wins: its sync data is copied into the caller's object and
					// nothing is written. An identical row is also left alone. The finally block
					// closes the cursor on these early returns too.
					if (old.hasUpload()) {
						cacheFile.parserElement(old.syncFile);
						return;
					} else if (old.equals(cacheFile)) {
						return;
					} else {
						// An existing but differing row is updated by its _id; if no row matched,
						// the upsert keeps the path-and-user filter.
						displayFile = "_id=?";
						displayFiles = new String[] { String.valueOf(old.databaseId) };
					}
				}
				ContentValues values = cacheFile.fillContentValues(null, null);
				values.put("_user_id", spaceId);
				DatabaseHelper2.upsert(db, "_sync_files", values, displayFile, displayFiles);
			} finally {
				if (oldFile != null) {
					oldFile.close();
				}
			}
		}
	}

	@Override
	public void writeCacheFile(CacheFile file, String ownerId) throws Exception {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		ContentValues values = file.fillContentValues(null, null);
		values.put("_user_id", ownerId);
		String where = "_id=?";
		String[] whereValues = new String[] { String.valueOf(file.databaseId) };
		// A databaseId of -1 marks a file without a known row, so the row is found by local path
		// and owner instead.
		if (file.databaseId == -1) {
			where = "_local_path=? AND _user_id=?";
			whereValues = new String[] { file.localPath, ownerId };
		}
		DatabaseHelper2.upsert(db, "_sync_files", values, where, whereValues);
	}

	@Override
	public int addCacheFile(CacheFile cacheFile) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		int result = db.delete("_sync_files", "_id=? AND _server_id=?", new String[] { String.valueOf(cacheFile.databaseId),
				cacheFile.serverId });
		if (result == 0) {// 数据库中不存在此条记录，根据本地路径删除
			// The fallback matches on local path alone, so rows for that path are removed whatever
			// their _user_id.
			result = db.delete("_sync_files", "_local_path=?", new String[] { cacheFile.localPath });
		}
		// Returns 0 when neither delete matched.
		return result;
	}
}
