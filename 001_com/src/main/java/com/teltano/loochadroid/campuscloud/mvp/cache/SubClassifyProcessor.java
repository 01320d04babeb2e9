/*
 * Stores sub-classify records in the "_sub_classify" table through the NewBaseProcessor base and
 * notifies content observers when they change. saveSubClassifies queues a database task that
 * upserts each record via insertOrUpdate and then calls notifyDataChanged. clearSubClassifies
 * removes rows through the base deleteWhere.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheSubClassify;
import com.teltano.loochadroid.campuscloud.mvp.service.SubClassifyService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.campus.SubClassify;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.List;

public class SubClassifyProcessor extends NewBaseProcessor<SubClassify> implements SubClassifyService {
	@Override
	public String getTableName() {
		return "_sub_classify";
	}

	@Override
	public boolean notifyDataChanged() {
		// Observers of homeMenuVideoQueryUri are notified, and the method returns false.
		LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.homeMenuVideoQueryUri, null);
		return false;
	}

	@Override
	public void insertOrUpdate(SubClassify value, SQLiteDatabase database) throws Exception {
		// Column values come from CacheSubClassify.fillContentValues and are written with
		// DatabaseHelper2.upsert into this processor's table.
		ContentValues contentValues = new CacheSubClassify().fillContentValues(null, value);
		DatabaseHelper2.upsert(database, getTableName(), contentValues);
	}

	@Override
	public void saveSubClassifies(final List<SubClassify> list) {
		runOnDbThread(new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
				if (list != null && !list.isEmpty()) {
					for (SubClassify bean : list) {
						insertOrUpdate(bean, database);
					}
				}
				// Runs even for a null or empty list, so observers are notified either way.
				notifyDataChanged();
				return false;
			}
		});
	}

	@Override
	public void clearSubClassifies() {
		// The casts pick the String/String[] overload of deleteWhere, passing null for both
		// selection and arguments.
		deleteWhere((String) null, (String[]) null);
	}
}
