/*
 * Stores per-name pairs of paging cursors, after and before, in the _sync_times table. Reads open
 * their own cursors through OldDatabaseHelper or DatabaseHelper2, while writes take the caller's
 * SQLiteDatabase so they can share its transaction, as SaveUsersTask does. save inserts a row the
 * first time a name is seen and afterwards changes only the non-empty fields. Many of the public
 * methods just forward to getAfterAndBefore, save or deleteByName.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;

public class SyncTimeStore implements CacheStore {

    /**
     * found is only ever set to true, so a reused flag must be reset by the caller; it tells a row
     * whose _before is null apart from no row at all.
     */
    public static class SyncFlag {
        public boolean found = false;
    }

    /**
     * There is one shared object, and every getInstance or forUser call overwrites its userId with
     * the given id.
     */
    private static SyncTimeStore instance;
    private String userId;

    public static synchronized SyncTimeStore getInstance() {
        return forUser(LoochaCookie.getLoochaUserId());
    }

    public static synchronized SyncTimeStore forUser(String id) {
        if (instance == null) {
            instance = new SyncTimeStore();
        }
        instance.userId = id;
        return instance;
    }

    public synchronized Cursor queryTimeCursor(String name) {
        // String.valueOf turns a null name into the text null, and sqlEscapeString quotes the
        // value, so names containing quotes are matched literally.
        String sql = "SELECT * FROM _sync_times WHERE _name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }

    /**
     * This runs the same query through DatabaseHelper2. getAfterAndBefore reads through this method,
     * while getAfter and getBefore read through OldDatabaseHelper.
     */
    public synchronized Cursor queryTimeCursorRemote(String name) {
        String sql = "SELECT * FROM _sync_times WHERE _name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
        return DatabaseHelper2.getInstance().rawQuery(sql);
    }

    /**
     * Returns {after, before}; both stay null when no row exists.
     */
    public String[] getSyncTimes(String name) {
        String[] times = new String[2];
        Cursor cursor = queryTimeCursor(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                times[0] = cursor.getString(cursor
                        .getColumnIndex("_after"));
                times[1] = cursor.getString(cursor
                        .getColumnIndex("_before"));
            }
            cursor.close();
        }

        return times;
    }

    public String getAfter(String name) {
        String after = null;

        Cursor cursor = queryTimeCursor(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                after = cursor.getString(cursor.getColumnIndex("_after"));
            }
            cursor.close();
        }

        return after;
    }

    public String getBefore(String name) {
        return getBeforeWithFlag(name, null);
    }

    public String getBeforeWithFlag(String name, SyncFlag flag) {
        String before = null;

        Cursor cursor = queryTimeCursor(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                before = cursor
                        .getString(cursor.getColumnIndex("_before"));
                if (flag != null)
                    flag.found = true;
            }
            cursor.close();
        }

        return before;
    }

    /**
     * Passing a null before keeps the stored _before, unless after is empty too, in which case
     * save clears _before.
     */
    public void updateAfter(SQLiteDatabase db, String name, String after) {
        save(db, name, after, null);
    }

    /**
     * This keeps the stored _after; an empty before together with the null after clears _before.
     */
    public void updateBefore(SQLiteDatabase db, String name, String before) {
        save(db, name, null, before);
    }

    @Override
    public void save(SQLiteDatabase db, String name, String after, String before) {
        if (exists(db, name)) {
            StringBuilder builder = new StringBuilder("UPDATE _sync_times SET ");
            // Setting _name to its own value keeps the SET list non-empty, so each later field can
            // start with a comma; e.g. save(db, "n", "5", null) runs UPDATE _sync_times SET
            // _name='n',_after='5' WHERE _name='n'.
            builder.append("_name=").append(DatabaseUtils.sqlEscapeString(String.valueOf(name)));
            // both empty: only clear _before
            if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before)) {
                builder.append(",_before='").append("").append("'");
            } else {
                if (!TextUtils.isEmpty(after)) {
                    builder.append(",_after=").append(DatabaseUtils.sqlEscapeString(after));
                }
                if (!TextUtils.isEmpty(before)) {
                    builder.append(",_before=").append(DatabaseUtils.sqlEscapeString(before));
                }
            }
            builder.append(" WHERE _name=").append(DatabaseUtils.sqlEscapeString(String.valueOf(name)));
            db.execSQL(builder.toString());
        } else {
            // The first save stores both arguments as given, so null or empty values are written
            // unchanged.
            db.execSQL("INSERT INTO _sync_times (_name,_after,_before) values (?,?,?)", new String[]{
                    name, after, before});
        }
    }

    @Override
    public Pair<String, String> getAfterAndBefore(String name) {
        String after = null;
        String before = null;

        Cursor cursor = queryTimeCursorRemote(name);
        // A null cursor and a missing row both give (null, null).
        if (cursor == null) {
            return new Pair<String, String>(null, null);

        }
        Pair<String, String> pair = new Pair<String, String>(null, null);
        if (cursor.moveToFirst()) {
            after = cursor.getString(cursor.getColumnIndex("_after"));
            before = cursor.getString(cursor.getColumnIndex("_before"));
            // An empty _before, such as the one written by the clearing branch in save,
            // reads back as null. _after is not normalized this way.
            if (TextUtils.isEmpty(before)) {
                before = null;
            }
            pair = new Pair<String, String>(after, before);
        }
        cursor.close();
        return pair;
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.DB;
    }

    /**
     * The name is passed as a bound argument, so every row with exactly that name is removed
     * without escaping it here.
     */
    public void deleteByName(SQLiteDatabase db, String name) {
        db.execSQL("DELETE FROM _sync_times WHERE _name = ?",
                new String[]{name});
    }

    /**
     * The check runs on the given db rather than on the read helpers, so inside a transaction it
     * sees rows written earlier in that transaction.
     */
    public boolean exists(SQLiteDatabase db, String name) {
        boolean result = false;
        StringBuilder builder = new StringBuilder("SELECT ").append("_id")
                .append(" FROM ").append("_sync_times")
                .append(" WHERE 1=1");
        builder.append(" AND _name = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(name)));
        Cursor cursor = db.rawQuery(builder.toString(), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    // The pages and caches read and write their (after, before) pairs under these names too.

    public Pair<String, String> getSyncPair(String name) {
        // Each of the nine readers below returns exactly what getAfterAndBefore returns, including
        // its empty-before-to-null rule.
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getCursors(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getTimePair(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getTimeRange(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getSyncPoint(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> queryPair(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> querySyncInfo(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getEntry(String name) {
        return getAfterAndBefore(name);
    }

    public Pair<String, String> getPageIds(String name) {
        return getAfterAndBefore(name);
    }

    /**
     * Unlike the three-argument updateAfter, this overload writes before as well.
     */
    public void updateAfter(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    /**
     * This and the following writers pass all four arguments straight to save, so they share its
     * insert-or-update rules.
     */
    public void updateAfterAndBefore(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    public void updateEntry(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    public void saveSyncPoint(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    public void savePair(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    public void saveSyncInfo(SQLiteDatabase db, String name, String after, String before) {
        save(db, name, after, before);
    }

    public void deleteSyncInfo(SQLiteDatabase db, String name) {
        deleteByName(db, name);
    }
}
