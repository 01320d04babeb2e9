/*
 * Caches hot themes in the "_hot_theme" table along two write paths. A server ThemeTop entity
 * passed in with a database handle is turned into ContentValues by CacheTheme.fillContentValues
 * and upserted on the caller's handle, matched on message id plus type. saveTheme upserts an
 * existing CacheTheme on the database thread, matched on message id alone. It then notifies
 * observers of themeHotQueryUri.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeTopProcessor;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

/**
 * ClassName: HotThemeCache</br>
 * Description: Hot theme cache.
 */
public class HotThemeCache extends
		NewBaseProcessor<ThemeTop> implements
		ThemeTopProcessor<ThemeTop> {

	@Override
	public String getTableName() {
		return "_hot_theme";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeHotQueryUri, null);
		return false;
	}

    @Override
    public void insertOrUpdate(ThemeTop entity, SQLiteDatabase db) throws Exception {
        CacheTheme theme = new CacheTheme();
        ContentValues values = theme.fillContentValues(null, entity);
        // Rows with a negative type are dropped. Keying on both message id and type lets one
        // message keep a separate row for each non-negative type.
        if (theme.getType()>=0) {
            DatabaseHelper2.upsert(db, getTableName(),
                    values, "_message_id=? AND _type=?",
                    new String[]{theme.messageId, String.valueOf(theme.getType())});
        }
    }

    @Override
    public void saveTheme(final CacheTheme theme) {
        // A null theme is ignored and nothing is queued.
        if (theme == null || TextUtils.isEmpty(String.valueOf(theme.getId()))) {
            return;
        }
        // The write is queued through runOnDbThread, so saveTheme returns before the row exists.
        runOnDbThread(new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = theme.fillContentValues(null,null);
                DatabaseHelper2.upsert(db, getTableName(),
                        values, "_message_id=?",
                        new String[]{String.valueOf(theme.messageId)});
                // The notification is sent only after the upsert, so observers that re-query see
                // the new row.
                HotThemeCache.this.notifyDataChanged();
                return false;
            }
        });
    }
}
