/*
 * Manages a second, older SQLite database per user, named db_old_<id>.db at schema version 22,
 * whose tables are written as fixed CREATE statements. getInstance keeps only the current user's
 * helper cached, closing and dropping the others whenever the user changes, and closeCurrent
 * releases that helper. On first creation it deletes the private bdb directory, then creates the
 * base tables before the others because createTables alters _sync_times. clearData empties some
 * tables and drops a long list of others inside a single transaction.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.TaskDispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OldDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Absolute path of the app-private "bdb" directory, resolved once when the class loads, which
     * needs LoochaApplication's instance to exist by then; getDir creates the directory if it is
     * missing.
     */
    private static String databaseDir = LoochaApplication.getInstance().getDir("bdb", Context.MODE_PRIVATE).getAbsolutePath();

    //用户对应帮助类实例 <用户ID, 帮助类实例>
    private static Map<String, OldDatabaseHelper> instances;

    /**
     * For a cached user ID the same helper is returned. For a new ID the helper is built first,
     * then every cached helper is closed (errors printed and ignored) and the map cleared, so at
     * most one helper stays cached. Example: with A cached, a request as B closes A's helper and
     * leaves only B's.
     */
    public static synchronized OldDatabaseHelper getInstance() {
        String userId = LoochaCookie.getLoochaUserId();
        if (instances == null) {
            instances = new HashMap<String, OldDatabaseHelper>(1);
        }
        OldDatabaseHelper instance = null;
        if (instances.containsKey(userId)) {
            instance = instances.get(userId);
        } else {
            instance = AppFramework.getInstance().newTaskExecutor(LoochaApplication.getInstance(), userId);
            for (OldDatabaseHelper helper : instances.values()) {
                try {
                    helper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instances.clear();
            instances.put(userId, instance);
        }
        return instance;
    }

    /**
     * The finally removes the entry even when close throws, so the next getInstance for this user
     * always builds a new helper.
     */
    public static synchronized void closeCurrent() {
        String userId = LoochaCookie.getLoochaUserId();
        if (instances != null) {
            OldDatabaseHelper instance = instances.get(userId);
            if (instance != null) {
                try {
                    instance.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    instances.remove(userId);
                }
            }
        }
    }

    protected OldDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version, String userId) {
        super(context, name, factory, version);
    }

    public OldDatabaseHelper(Context context, String userId) {
        // Example: user "42" opens db_old_42.db; version 22 decides whether onCreate or onUpgrade
        // runs.
        this(context, getOldDbName(userId), null, 22, userId);
    }

    protected static String getOldDbName(String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append("db_old_");
        sb.append(userId);
        sb.append(".db");
        return sb.toString();
    }

    /**
     * The caller must end the transaction on the returned database, after
     * markTransactionSuccessful if the work should be committed.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        return writableDatabase;
    }

    public void markTransactionSuccessful(SQLiteDatabase db) {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * Null on any failure, so callers must check before use and close the cursor they receive.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * An instance method, unlike DatabaseHelper2's static execute; the runnable is handed to
     * TaskDispatcher.dispatch.
     */
    public void execute(Runnable runnable) {
        TaskDispatcher.dispatch(runnable);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Anything left in bdb is removed each time this database is created. createBaseTables
        // must precede createTables, which adds a column to _sync_times and needs that table
        // already present.
        FileUtils.deleteDir(new File(databaseDir));
        createBaseTables(sqLiteDatabase);
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only a file at version 2 gets work here, receiving the createTables set on top of its
        // base tables; any other stored version is moved to 22 with no schema change.
        if (oldVersion == 2) {
            createTables(sqLiteDatabase);
        }

    }

    /**
     * Creates six tables and alters _sync_times; calling it twice on one file fails, since the
     * CREATE statements lack IF NOT EXISTS and _sync_time would already exist.
     */
    protected void createTables(SQLiteDatabase db) {

        db.execSQL(
                "CREATE TABLE _province (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_server_id TEXT," +
                        "_name TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE _school (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_server_id TEXT," +
                        "_name TEXT," +
                        "_group_id TEXT," +
                        "_owner_id TEXT," +
                        "_enterprise_id TEXT," +
                        "_province_id TEXT," +
                        "_type INTEGER NOT NULL DEFAULT 0" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE _faculty (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_server_id TEXT," +
                        "_name TEXT," +
                        "_group_id TEXT," +
                        "_school_id TEXT" +
                        ");"
        );
        // SQLite ADD COLUMN gives every existing row a null _sync_time.
        db.execSQL("ALTER TABLE _sync_times ADD COLUMN _sync_time TEXT ");
        db.execSQL(
                "CREATE TABLE _activities (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_activities_id TEXT," +
                        "_school_group_id TEXT," +
                        "_group_id TEXT," +
                        "_name TEXT," +
                        "_description TEXT," +
                        "_type INTEGER," +
                        "_address " +
                        "TEXT," +
                        "_logo " +
                        "TEXT," +
                        "_start_time " +
                        "LONG," +
                        "_end_time " +
                        "LONG," +
                        "_out_time " +
                        "INTEGER," +
                        "_enterprise_id " +
                        "TEXT," +
                        "_count " +
                        "TEXT," +
                        "_organizer_id " +
                        "TEXT," +
                        "_organizer_name" +
                        " TEXT," +
                        "_organizer_avatar" +
                        " TEXT," +
                        "_create_time " +
                        "INTEGER," +
                        "_update_time " +
                        "INTEGER " +
                        ");"
        );
        // _course declares no primary key, so its _id is a plain text column and repeated ids are
        // allowed.
        db.execSQL(
                "CREATE TABLE _course (" +
                        "_id TEXT," +
                        "_user_id TEXT," +
                        "_course_name TEXT," +
                        "_addr TEXT," +
                        "_teacher TEXT," +
                        "_weekday TEXT," +
                        "_start_classes TEXT," +
                        "_end_classes TEXT," +
                        "_week_count TEXT," +
                        "_start_time TEXT," +
                        "_continue_time TEXT" +
                        ");"
        );
        db.execSQL(
                "CREATE TABLE _proposers (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_user_id TEXT," +
                        "_name TEXT," +
                        "_avatar TEXT," +
                        "_activity_id TEXT," +
                        "_enterprise_id TEXT," +
                        "_create_time INTEGER " +
                        ");"
        );
    }

    /**
     * These three tables are created only here; onUpgrade never recreates them.
     */
    protected void createBaseTables(SQLiteDatabase db) {

        db.execSQL(
                "CREATE TABLE _notifications (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_relating_id TEXT," +
                        "_sponsor_id TEXT," +
                        "_sponsor_name TEXT," +
                        "_sponsor_avatar TEXT," +
                        "_display_text TEXT," +
                        "_type  TEXT," +
                        "_time  TEXT," +
                        "_unread  TEXT," +
                        "_result  TEXT," +
                        "_enterprise_id TEXT," +
                        "_extend TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE _sync_times (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_name TEXT," +
                        "_after TEXT," +
                        "_before TEXT," +
                        "_enterprise_id TEXT" +
                        ");"
        );

        db.execSQL(
                "CREATE TABLE _uploads (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "_obj_data TEXT" +
                        ");"
        );
    }

    protected void clearTables(SQLiteDatabase db, boolean fullErase) {

        // All statements share one transaction: if any throws, setTransactionSuccessful is
        // skipped, endTransaction in the finally rolls back every delete and drop, and the
        // exception reaches the caller. Some tables are emptied and keep their schema, while the
        // rest are dropped when present.
        try {
            db.beginTransaction();

            // A where clause of "1" matches every row and makes delete return the number of rows
            // removed.
            db.delete("_notifications", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _conversations");
            db.execSQL("DROP TABLE IF EXISTS _personal_messages");
            db.execSQL("DROP TABLE IF EXISTS _pms_mcontents");
            db.execSQL("DROP TABLE IF EXISTS _contacts");
            db.execSQL("DROP TABLE IF EXISTS _users");
            db.execSQL("DROP TABLE IF EXISTS _user_profiles");
            db.delete("_sync_times", "1", null);
            db.delete("_uploads", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _push_call_log");
            db.execSQL("DROP TABLE IF EXISTS _enterprises");
            db.execSQL("DROP TABLE IF EXISTS _departments");
            db.execSQL("DROP TABLE IF EXISTS _follows");
            db.execSQL("DROP TABLE IF EXISTS _meetings");
            db.execSQL("DROP TABLE IF EXISTS _meeting_rooms");
            db.execSQL("DROP TABLE IF EXISTS _meeting_attendants");
            db.execSQL("DROP TABLE IF EXISTS _customers");
            db.execSQL("DROP TABLE IF EXISTS _customer_business");
            db.execSQL("DROP TABLE IF EXISTS _group_members");
            db.delete("_province", "1", null);
            db.delete("_school", "1", null);
            db.delete("_faculty", "1", null);
            db.delete("_activities", "1", null);
            db.delete("_proposers", "1", null);
            // deleteIfExists guards tables this class never creates, because delete on a missing
            // table throws and would abort the whole transaction.
            deleteIfExists(db, "_information");
            db.execSQL("DROP TABLE IF EXISTS _parttime_job");
            db.execSQL("DROP TABLE IF EXISTS _secret_crush");
            db.execSQL("DROP TABLE IF EXISTS _information_setting");
            db.execSQL("DROP TABLE IF EXISTS _act_counts_by_type");
            db.execSQL("DROP TABLE IF EXISTS _user_verifyed");
            db.execSQL("DROP TABLE IF EXISTS _groups_tmp");
            db.execSQL("DROP TABLE IF EXISTS _groups");
            deleteIfExists(db, "_user_rank");
            deleteIfExists(db, "_notices");
            deleteIfExists(db, "_action_credit");
            deleteIfExists(db, "_invite_reward");
            db.execSQL("DROP TABLE IF EXISTS _goods");
            db.execSQL("DROP TABLE IF EXISTS _commodity");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void deleteIfExists(SQLiteDatabase db, String table) {
        // The table name is a bound argument; the cursor is closed in the finally even when the
        // delete throws.
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            if (c.moveToFirst()) {
                db.delete(table, "1", null);
            }
        } finally {
            c.close();
        }
    }

    public void clearData(boolean onlyKeepEmojiData) {
        // true leaves the database untouched; false opens the writable connection and runs
        // clearTables, so any failure while opening or clearing is thrown to the caller.
        if (!onlyKeepEmojiData) {
            clearTables(getWritableDatabase(), onlyKeepEmojiData);
        }
    }


}
