/*
 * Keeps per-name paging and sync markers, an "after" value and a "before" value, in the
 * _sync_times table. The getters read through OldDatabaseHelper, while getAfterAndBefore, the
 * CacheStore read, goes through DatabaseHelper2. save, delete and exists act on whichever
 * SQLiteDatabase the caller passes. One shared instance is handed out by getInstance and forUser.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;

/**
 * 数据分页、同步处理器
 */
public class SyncTimeProcessor implements CacheStore {

    private static SyncTimeProcessor instance;

    private String userId;

    public static synchronized SyncTimeProcessor getInstance() {
        String userId = LoochaCookie.getLoochaUserId();
        return forUser(userId);
    }

    /**
     * The instance is created once and shared. Each call overwrites its userId, so the last
     * caller's user applies to everyone holding the instance.
     */
    public static synchronized SyncTimeProcessor forUser(String userId) {
        if (instance == null) {
            instance = new SyncTimeProcessor();
        }
        instance.userId = userId;
        return instance;
    }

    // 转义后作为SQL字符串字面量
    private static String quote(String value) {
        // String.valueOf turns null into the text "null", so a null name is matched as the literal
        // 'null' rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Reads the OldDatabaseHelper table. queryRemoteSyncTime reads the same table through
     * DatabaseHelper2. save writes only to the db passed in.
     */
    public synchronized Cursor querySyncTime(String name) {
        String sql = "SELECT * FROM _sync_times WHERE _name=" + quote(name);
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }

    public synchronized Cursor queryRemoteSyncTime(String name) {
        String sql = "SELECT * FROM _sync_times WHERE _name=" + quote(name);
        return DatabaseHelper2.getInstance().rawQuery(sql);
    }

    /**
     * Returns a two-element array [after, before]; both stay null when no row has that name, and
     * only the first matching row is read.
     */
    public String[] getSyncTimes(String name) {
        String[] afterAndBefore = new String[2];
        Cursor cursor = querySyncTime(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                afterAndBefore[0] = cursor.getString(cursor.getColumnIndex("_after"));
                afterAndBefore[1] = cursor.getString(cursor.getColumnIndex("_before"));
            }
            cursor.close();
        }
        return afterAndBefore;
    }

    public String getAfter(String name) {
        String after = null;
        Cursor cursor = querySyncTime(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                after = cursor.getString(cursor.getColumnIndex("_after"));
            }
            cursor.close();
        }
        return after;
    }

    public String getBefore(String name) {
        return getBeforeAndMark(name, null);
    }

    /**
     * When state is given, found is set only if a row exists. This lets the caller tell a missing
     * row from a row whose _before is null or empty.
     */
    public String getBeforeAndMark(String name , SyncState state) {
        String before = null;
        Cursor cursor = querySyncTime(name);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                before = cursor.getString(cursor.getColumnIndex("_before"));
                if(state != null){
                    state.found = true;
                }
            }
            cursor.close();
        }
        return before;
    }

    public void saveAfter(SQLiteDatabase db, String name, String after) {
        save(db, name, after, null);
    }

    public void saveBefore(SQLiteDatabase db, String name, String before) {
        save(db, name, null, before);
    }

    /**
     * Updates an existing row or inserts a new one. On update, empty or null arguments leave their
     * columns unchanged, except that when both are empty _before is cleared to ''. Example:
     * save(db, "feed", "100", null) on an existing row runs UPDATE _sync_times SET
     * _name='feed',_after='100' WHERE _name='feed'.
     */
    @Override
    public void save(SQLiteDatabase db, String name, String after, String before) {
        boolean exists = exists(db, name);
        if(exists){
            StringBuilder builder = new StringBuilder("UPDATE _sync_times SET ");
            builder.append("_name=").append(quote(name));
            if(TextUtils.isEmpty(after)&&TextUtils.isEmpty(before)){
                builder = builder.append(",_before='").append("").append("'");
            }else{
                if (!TextUtils.isEmpty(after)) {
                    builder = builder.append(",_after=").append(quote(after));
                }
                if (!TextUtils.isEmpty(before)) {
                    builder = builder.append(",_before=").append(quote(before));
                }
            }
            builder = builder.append(" WHERE _name=").append(quote(name));

            db.execSQL(builder.toString());
        }else{
            // Bound arguments store a null after or before as SQL NULL.
            db.execSQL("INSERT INTO _sync_times (_name,_after,_before) values (?,?,?)",
                    new String[]{name, after, before});
        }
    }

    /**
     * A missing row gives (null, null). An empty _before becomes null, while an empty _after is
     * passed through unchanged.
     */
    @Override
    public Pair<String, String> getAfterAndBefore(String tag) {
        String after, before = null;
        Pair<String, String> result = null;
        Cursor cursor = queryRemoteSyncTime(tag);
        if (cursor == null) {
            result = new Pair<String, String>(after = null, before = null);
        } else {
            result = new Pair<String, String>(null, null);
            if (cursor.moveToFirst()) {
                after = cursor.getString(cursor.getColumnIndex("_after"));
                before = cursor.getString(cursor.getColumnIndex("_before"));
                if (TextUtils.isEmpty(before)) {
                    before = null;
                }
                result = new Pair<String, String>(after, before);
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.DB;
    }

    public void delete(SQLiteDatabase db,String name){
        db.execSQL("DELETE FROM _sync_times WHERE _name = ?", new String[]{name});
    }

    /**
     * True when at least one row has the name; the 1=1 term doesn't change which rows match.
     */
    public boolean exists(SQLiteDatabase db, String name) {
        boolean exists = false;
        String sql = "SELECT _id FROM _sync_times WHERE 1=1 AND _name = " + quote(name);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }

    /**
     * Out-parameter for getBeforeAndMark; found starts false and is only ever set to true.
     */
    public static class SyncState {
        public boolean found = false;
    }
}
