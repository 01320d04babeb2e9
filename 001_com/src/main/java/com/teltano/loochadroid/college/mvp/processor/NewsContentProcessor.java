package com.teltano.loochadroid.college.mvp.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.ContentUris2;

/**
 * The stored news contents of the college flavour: it purges those kept locally longer than the
 * daily alarm allows.
 */
public class NewsContentProcessor {

    private static final String TABLE = "_news_contents";

    /**
     * Deletes the news contents stored before the given time (milliseconds); returns how many.
     */
    public int deleteBefore(long time) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        int count = db.delete(TABLE, "_LOCAL_TIME < ?", new String[]{String.valueOf(time)});
        if (count > 0) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.newsContentsQueryUri, null);
        }
        return count;
    }
}
