/*
 * Persists failed jobs as JSON blobs in the "_send_failed" table, together with the job's
 * canonical class name so the object can be rebuilt later. addFailJob either refreshes the time
 * and status of a row that already exists for the job's id, or inserts a new row. getFailJob
 * deserializes a row and marks it with status -1, and removeFailJob deletes it. Each change that
 * takes effect notifies observers of URI_FAIL_JOB.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.FailJob;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.utils.JsonUtil;

public class FailJobStore implements FailJobProcessor {

	private String getTableName() {
		return "_send_failed";
	}

	@Override
	public long addFailJob(FailJob failJob) {
		// A null job stores nothing and yields 0, the same id that getFailJob and removeFailJob
		// treat as no job.
		if (failJob == null) {
			return 0;
		}
		long id = 0;
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		// The update path and the insert path both write this fresh time and status 1.
		values.put("_time", System.currentTimeMillis());
		values.put("_status", 1);
		// Only a job that already carries a positive id is looked up. If its row still exists,
		// only _time and _status are refreshed and the stored data is left as it is. If the row is
		// gone, control falls through and a new row is inserted with a new id.
		if (failJob.getFail_job_id() > 0) {
			Cursor cursor = null;
			String[] args = {String.valueOf(failJob.getFail_job_id())};
			try {
				cursor = db.query(getTableName(), new String[]{"_id"}, "_id=?", args, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					db.update(getTableName(), values, "_id=?", args);
					LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FAIL_JOB, null);
					return failJob.getFail_job_id();
				}
			} catch (Throwable e) {
				// The error is rethrown unchanged; the finally block still closes the cursor.
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// The class name is stored so that getFailJob can load it with Class.forName before
		// parsing _data.
		values.put("_type", failJob.getClass().getCanonicalName());
		values.put("_data", JsonUtil.getJsonByte(failJob, "UTF-8"));
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		id = db.insert(getTableName(), null, values);
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FAIL_JOB, null);
		return id;
	}

	@Override
	public Object getFailJob(long id) {
		if (id == 0) {
			return null;
		}
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		// The -1 status is written only after the row has been deserialized successfully.
		values.put("_status", -1);
		Object failJob = null;
		Cursor cursor = db.query(getTableName(), null,
				"_id=?", new String[]{String.valueOf(id)}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					String type = cursor.getString(cursor.getColumnIndex("_type"));
					Class<?> clazz = Class.forName(type);
					failJob = JsonUtil.getByteObject(cursor.getBlob(cursor.getColumnIndex("_data")), clazz, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					failJob = null;
				}
			}
			cursor.close();
		}
		if (failJob != null) {
			db.update(getTableName(), values, "_id=?", new String[]{String.valueOf(id)});
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FAIL_JOB, null);
		}
		return failJob;
	}

	@Override
	public void removeFailJob(long id) {
		if (id == 0) {
			return;
		}
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		int i = db.delete(getTableName(), "_id=?", new String[]{String.valueOf(id)});
		// Observers are notified only when a row was actually deleted.
		if (i > 0) {
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FAIL_JOB, null);
		}
	}
}
