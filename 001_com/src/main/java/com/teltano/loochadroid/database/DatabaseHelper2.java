/*
 * Opens one SQLite database per user ID and builds its schema from a list of table descriptions.
 * Helpers are cached by user ID through getInstanceForUser, with ID "-1" kept apart as a single
 * shared helper, and closeAll closes and forgets every cached helper. The constructor calls
 * registerTables to fill the table list. onCreate and onUpgrade then walk that list in order,
 * creating tables and running each table's column-addition and upgrade statements. Static helpers
 * add transactions, raw queries, upsert by key, and attaching a visitor's database to the current
 * user's connection.
 */
package com.teltano.loochadroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.database.tables.CustomEmojiTable;
import com.teltano.loochadroid.database.tables.EmojiHistoryTable;
import com.teltano.loochadroid.database.tables.EmojiInPanelTable;
import com.teltano.loochadroid.database.tables.EmojiStoreTable;
import com.teltano.loochadroid.database.tables.EmojiTable;
import com.teltano.loochadroid.database.tables.FriendTable;
import com.teltano.loochadroid.database.tables.GpChatTable;
import com.teltano.loochadroid.database.tables.GroupMembersTable;
import com.teltano.loochadroid.database.tables.MediaPlayTable;
import com.teltano.loochadroid.database.tables.PersonalMessagesTable;
import com.teltano.loochadroid.database.tables.SendFailedTable;
import com.teltano.loochadroid.database.tables.SpaceCommentsTable;
import com.teltano.loochadroid.database.tables.SpaceMessagesTable;
import com.teltano.loochadroid.database.tables.StatisticPageTable;
import com.teltano.loochadroid.database.tables.SyncTimesTable;
import com.teltano.loochadroid.database.tables.ConversationTable;
import com.teltano.loochadroid.database.tables.TableSchema;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite数据库帮助类2. <br>
 * 用户数据库文件名：db_'userid'.db，用户ID为 -1 时使用 db_loocha_new.db <br>
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper2.class.getSimpleName();

    /**
     * Helper for user ID "-1", held outside the per-user map; created on first request and set
     * back to null by closeAll.
     */
    private static DatabaseHelper2 defaultInstance = null;
    //用户对应帮助类实例 <用户ID, 帮助类实例>
    private static Map<String, DatabaseHelper2> instances;
    //匿名库 attach/detach 操作锁
    private static final Object LOCK = new Object();
    /**
     * User ID this helper was built for; it is assigned before registerTables runs, so an override
     * can already read it.
     */
    protected String userId;

    /**
     * Reads the user ID from LoochaCookie on every call, so once the stored user changes this
     * returns that user's helper instead.
     */
    public static DatabaseHelper2 getInstance() {
        String userId = LoochaCookie.getLoochaUserId();
        return getInstanceForUser(userId);
    }

    /**
     * Synchronized on the class so two threads asking for the same user share one helper. ID "-1"
     * goes to defaultInstance; any other ID, null included, is a key in the map, which is created
     * lazily with room for one entry. New helpers come from AppFramework.newDataLoader, and each
     * stays cached until closeAll.
     */
    public static synchronized DatabaseHelper2 getInstanceForUser(String userId) {
        DatabaseHelper2 instance = null;
        if (TextUtils.equals(userId, "-1")) {
            if (defaultInstance == null) {
                defaultInstance = AppFramework.getInstance().newDataLoader(LoochaApplication.getInstance(), userId);
            }
            instance = defaultInstance;
        } else {
            if (instances == null) {
                instances = new HashMap<String, DatabaseHelper2>(1);
            }

            if (instances.containsKey(userId)) {
                instance = instances.get(userId);
            } else {
                instance = AppFramework.getInstance().newDataLoader(LoochaApplication.getInstance(), userId);
                instances.put(userId, instance);
            }
        }
        return instance;
    }

    /**
     * A close that throws is printed and skipped so the remaining helpers still close; afterwards
     * getInstanceForUser builds fresh helpers on demand.
     */
    public static synchronized void closeAll() {
        if (defaultInstance != null) {
            try {
                defaultInstance.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultInstance = null;
        }

        if (instances != null) {
            for (DatabaseHelper2 helper : instances.values()) {
                try {
                    helper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instances.clear();
        }
    }

    /** 构造用户默认帮助类 */
    protected DatabaseHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version, String userId) {
        super(context, name, factory, version);
        this.userId = userId;
        // registerTables is an overridable call made during construction, so a subclass override
        // runs before that subclass's own field initializers and may rely only on addTable and
        // userId.
        registerTables();
    }

    public DatabaseHelper2(Context context, String userId) {
        // "-1" selects db_loocha_new.db and any other ID, e.g. "42", selects db_42.db; 29 is the
        // version SQLiteOpenHelper compares with the file's stored version before calling
        // onUpgrade.
        this(context, TextUtils.equals(userId, "-1") ? "db_loocha_new.db" : getDbName(userId), null, 29, userId);
        this.userId = userId;
    }



    /**
     * Example: "42" becomes "db_42.db"; a null ID yields "db_null.db", since StringBuffer appends
     * null as the text "null".
     */
    public static String getDbName(String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append("db_");
        sb.append(userId);
        sb.append(".db");
        return sb.toString();
    }

    /**
     * This order is the order tables are created in onCreate and visited in onUpgrade and
     * clearAll; an override must call this method or these tables are never created.
     */
    protected void registerTables() {
        addTable(new SyncTimesTable());
        addTable(new FriendTable());
        addTable(new StatisticPageTable());
        addTable(new PersonalMessagesTable());
        addTable(new GpChatTable());
        addTable(new ConversationTable());
        addTable(new SpaceMessagesTable());
        addTable(new SpaceCommentsTable());
        addTable(new SendFailedTable());
        addTable(new EmojiTable());
        addTable(new EmojiHistoryTable());
        addTable(new EmojiInPanelTable());
        addTable(new EmojiStoreTable());
        addTable(new GroupMembersTable());
        addTable(new MediaPlayTable());
        addTable(new CustomEmojiTable());
    }

    /**
     * The caller owns the returned transaction and must pass that database to endTransaction,
     * after setTransactionSuccessful to commit; without the success call every change is rolled
     * back.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();
        return writableDatabase;
    }

    /**
     * Both transaction helpers accept null, so callers can pass along whatever they hold without
     * checking it.
     */
    public void setTransactionSuccessful(SQLiteDatabase db) {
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
     * Returns null instead of throwing when the database cannot be opened or the SQL fails, so
     * callers must check for null and close any cursor they get.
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
     * Queues work on the primary DatabaseTasks executor, while executeAsync uses the secondary
     * one; neither needs a helper instance.
     */
    public static void execute(Runnable r) {
        DatabaseTasks.getInstance().execute(r);
    }

    public static void executeAsync(Runnable r){
        DatabaseTasks.getSecondaryInstance().execute(r);
    }

    /**
     * Registered schemas in registration order; null until the first addTable, and getTables
     * returns this list itself rather than a copy.
     */
    private List<TableSchema> tables;
    protected void addTable(TableSchema table) {
        if(tables == null) {
            tables = new ArrayList<TableSchema>();
        }
        tables.add(table);
    }

    public List<TableSchema> getTables() {
        return tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    /**
     * Each table is created and then passed to initTable, which replays every upgrade step from
     * version 0; the elapsed time goes to ConvertUtil.showMethodCost.
     */
    private void createAllTables(SQLiteDatabase db) {
        long ms = System.currentTimeMillis();
        List<TableSchema> tableSchemas = getTables();
        for(TableSchema table : tableSchemas) {
            createTable(db, table);
            initTable(db, table);
        }
        ConvertUtil.showMethodCost("initialTables", ms);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<TableSchema> tableSchemas = getTables();
        for(TableSchema table : tableSchemas) {
            // A table whose version is above the stored one did not exist yet and is created: with
            // oldVersion 27, a table at version 28 is created and one at 27 is not. Every table,
            // new or old, then receives the upgrade steps after oldVersion.
            if(table.getVersion() > oldVersion) {
                createTable(db, table);
            }
            upgradeTable(db, oldVersion, table);
        }
    }

    protected void createTable(SQLiteDatabase db, TableSchema table) {
        db.execSQL(SqlColumnBuilder.buildCreateTableSql(table));
    }

    protected void initTable(SQLiteDatabase db, TableSchema table) {
        upgradeTable(db, 0, table);
    }

    protected void upgradeTable(SQLiteDatabase db, int oldVersion, TableSchema tableSchema) {

        // Column additions for versions after oldVersion run before the table's own extra
        // statements, so those statements find the new columns; a null or empty list skips its
        // step.
        List<String> addColumnSqls = SqlColumnBuilder.buildAddColumnSql(oldVersion, tableSchema);
        if(addColumnSqls != null && !addColumnSqls.isEmpty()) {
            for(String addColumnSql : addColumnSqls) {
                db.execSQL(addColumnSql);
            }
        }

        List<String> extraSqls = tableSchema.getUpgradeStatements(oldVersion);
        if(extraSqls != null && !extraSqls.isEmpty()) {
            for(String extraSql : extraSqls) {
                db.execSQL(extraSql);
            }
        }
    }

    /** 清理标记为可清理的表数据 */
    public void clearAll(boolean onlyKeepEmojiData) {
        // true deletes nothing at all; otherwise rows are removed only from tables marked
        // clearable, in one transaction, and the tables themselves stay.
        if (!onlyKeepEmojiData) {
            SQLiteDatabase db = beginTransaction();
            List<TableSchema> tableSchemas = getTables();
            for(TableSchema table : tableSchemas) {
                if(table.isClearable()) {
                    db.delete(table.getTableName(), null, null);
                }
            }
            setTransactionSuccessful(db);
            endTransaction(db);
        }
    }

    /**
     * Keys the upsert on the _id value inside values, if there is one.
     */
    public static boolean upsert(SQLiteDatabase db, String tableName, ContentValues values) {
        return upsert(db, tableName, values, null, null);
    }

    /**
     * Returns true when an existing row was updated and false when the values were inserted. With
     * no where clause, the _id in values becomes the key; with neither, no lookup happens and the
     * values are inserted. Example: _id "7" and no where clause query _id = 7, and one match
     * updates that row while none inserts a new one. The insert's own result is not reported.
     */
    public static boolean upsert(SQLiteDatabase db, String tableName, ContentValues values, String where, String[] whereArgs) {
        boolean result = false;
        //未指定更新条件且有主键时，按主键更新
        String id = values.getAsString("_id");
        if(TextUtils.isEmpty(where) && !TextUtils.isEmpty(id)) {
            where = "_id =? ";
            whereArgs = new String[]{id};
        }
        if(!TextUtils.isEmpty(where)) {
            Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    //记录存在则更新
                    result = true;
                    db.update(tableName, values, where, whereArgs);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        //记录不存在则插入
        if(!result) {
            db.insert(tableName, null, values);
        }
        return result;
    }

    /**
     * Looks up the row by element.getId(). If one exists, its stored columns are loaded into e
     * before e.fillContentValues builds the update values from element; otherwise the values are
     * built and inserted without reading anything.
     */
    public static <E extends ServerEntity, T extends CacheElement<E>> void upsertElement(SQLiteDatabase db, String tableName, E element, T e) {
        String whereClause = "_id =? ";
        String[] whereArgs = new String[]{String.valueOf(element.getId())};
        Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                e.fromCursor(cursor);
                db.update(tableName, e.fillContentValues(null, element), whereClause, whereArgs);
            }else {
                db.insert(tableName, null, e.fillContentValues(null, element));
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 默认账户attach 匿名账户数据库
     */
    public static boolean attachAnonymousDb(){
        // Attaches the anonymous visitor's database file to the current user's writable connection
        // under the schema name anony_db, so SQL on that connection can refer to anony_db tables.
        // Returns false when there is no anonymous ID, when its file is absent, or when ATTACH
        // throws; LOCK stops attach and detach from interleaving.
        synchronized (LOCK){
            boolean result = false;
            if(!TextUtils.isEmpty(LoochaCookie.getVisitorAnonymousId())){
                String anonyDbName = getDbName(LoochaCookie.getVisitorAnonymousId());
                File dbfile = LoochaApplication.getInstance().getDatabasePath(anonyDbName);
                // Checking the file first matters because SQLite's ATTACH would otherwise create a
                // new empty database at that path.
                if(dbfile.exists()) {
                    try {
                        DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getWritableDatabase()
                                .execSQL("attach database '" + dbfile.getPath() + "' as anony_db ");
                        result = true;
                    }catch (Exception e){
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
            return result;
        }
    }

    /**
     * 默认账户detach 匿名账户库
     */
    public static boolean detachAnonymousDb(){
        // Works on the helper of the user ID stored now, which is the connection attachAnonymousDb
        // used only if that ID has not changed in between; detaching when nothing is attached
        // raises an SQLite error, caught and returned as false.
        synchronized (LOCK){
            boolean result = false;
            SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getWritableDatabase();
            try {
                db.execSQL("detach anony_db");
                result = true;
            }catch (Exception e){
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }
}
