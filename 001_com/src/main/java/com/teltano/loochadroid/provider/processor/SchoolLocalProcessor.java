/*
 * Keeps a local SQLite dictionary of school ids and names in a _school_dic table.
 * SchoolDicDataBaseHelper copies the dictionary file once from an external assets directory into a
 * directory from Context.getDir, then opens it read-write; search reads from it. sync runs
 * SchoolDicSyncTask on the shared ThreadPool. Its queryPage fetches school pages through
 * SchoolProcessor, and its storeItems upserts or deletes rows and signals
 * CampusUris.schoolLocalQueryUri. One instance is held statically; release closes the database and
 * drops the instance, so the next getInstance rebuilds and reopens it.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseSchool;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.Schools;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.PlainPageLoader;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 学校的词典查询，方便自动补全
 */
public class SchoolLocalProcessor {

    /**
     * Last submitted sync, checked so that a new sync starts only when none has run yet or the
     * previous one has finished.
     */
    private Future<?> syncTask;

    /**
     * Page loader whose overrides supply the fetch, storage, cache key, change notification and
     * starting cursor for the dictionary sync.
     */
    class SchoolDicSyncTask extends PlainPageLoader {
        @Override
        public QueryCollection queryPage(String cursor, String measure, int tag) throws Exception {
            return fetchSchools(cursor, measure, tag);
        }

        @Override
        public void storeItems(SQLiteDatabase database, List list) throws Exception {
            if (list != null && !list.isEmpty()) {
                // Writes go to the dictionary database from dbHelper, not to the database
                // parameter, because _school_dic lives in that file.
                SQLiteDatabase db = dbHelper.getDatabase();
                if (db == null) {
                    // Throwing rather than returning tells the caller that this page was not
                    // stored.
                    throw new SQLException("school dictionary unavailable");
                }
                for(School school : (List<School>) list) {
                    // Disabled schools are removed from the local dictionary
                    if(String.valueOf(true).equals(school.getDisabled())){
                        if(!CommonTextUtils.areAllEmpty(new String[]{school.getId()})){
                            // Deleting by id drops a disabled school; an id that is not present
                            // deletes nothing.
                            db.delete("_school_dic","_id = ? "
                                    ,new String[]{school.getId()});
                        }
                        continue;
                    }
                    // A row needs both a non-empty id and a non-empty name; other schools are
                    // skipped without error.
                    if(!CommonTextUtils.areAllEmpty(new String[]{school.getId()})
                            && !CommonTextUtils.areAllEmpty(new String[]{school.name})){
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id",school.getId());
                        contentValues.put("_name",school.name);
                        // replace runs SQLite INSERT OR REPLACE, so a conflicting row is
                        // overwritten instead of raising an error.
                        db.replace("_school_dic",null,contentValues);
                    }
                }
            }
        }

        @Override
        public String getCacheKey() {
            // Fixed key handed to the PlainPageLoader base for this sync.
            return "SchoolLocalProcessor";
        }

        @Override
        public void notifyChanged() throws Exception {
            // Signals observers registered on schoolLocalQueryUri that the dictionary changed.
            LoochaApplication.getInstance().getContentResolver().notifyChange(CampusUris.schoolLocalQueryUri, null);
        }

        @Override
        protected String getInitialCursor() {
            // The is_debug boolean resource picks which of two fixed starting cursors the sync
            // uses.
            if(LoochaApplication.getInstance().getResources().getBoolean(R.bool.is_debug)){
                return "1381304082000";
            }else{
                return "1383637948000";
            }
        }

        public Schools fetchSchools(String cursor, String measure, int tag) throws Exception {
            // An empty cursor returns null without making any request.
            if (CommonTextUtils.areAllEmpty(new String[]{cursor}))
                return null;
            Schools schools = null;
            HashMap<String,String > mParams=new HashMap<>();
            mParams.put("user_id","0");
            // Requests ApiUrlConstants.schoolTime from the given cursor with a fixed user_id of
            // "0", then casts the result to the ServerResponseSchool class it asked for.
            ServerResponseSchool response = (ServerResponseSchool) SchoolProcessor.getInstance().requestPaged(mParams, ApiUrlConstants.schoolTime,cursor,null,-1, ServerResponseSchool.class);
            // A null response leaves schools null, which is returned as is.
            if (response != null)
                schools = response.getSchools();
            return schools;
        }


    }

    /**
     * 同步最新的学校数据，存到本地的一个数据字典文件当中，方便自动补全
     */
    public int sync(){
        // Calls made while a sync is still running submit nothing.
        if(syncTask == null || syncTask.isDone()){
            syncTask = ThreadPool.getInstance().submit(new SchoolDicSyncTask());
        }
        // Always returns 0; the sync's outcome is not reported here.
        return 0;
    }

    /**
     * 查询本施的学校数据字典,query为null时返回所有数据
     */
    public Cursor search(String query){
        Cursor cursor = null;
        // A null database means the dictionary file could not be prepared, so callers get null
        // instead of a Cursor.
        SQLiteDatabase db = dbHelper.getDatabase();
        if (db == null) {
            return null;
        }
        // TextUtils.isEmpty treats both null and "" as a request for all rows.
        if(TextUtils.isEmpty(query)){
            cursor = db.rawQuery("SELECT * FROM _school_dic",null);
        }else{
            // Puts a wildcard before each character and after the last: "abc" becomes "%a%b%c%",
            // which matches names containing a, b and c in that order with anything between them.
            query = "%"+query.replaceAll("(.)","$1%");
            // Any % or _ in the user's text still acts as a LIKE wildcard.
            cursor = db.rawQuery("SELECT * FROM _school_dic WHERE _name like ?",new String[]{query});
        }
        // The caller owns the returned Cursor and must close it.
        return cursor;
    }

    private static SchoolLocalProcessor instance;
    public static SchoolLocalProcessor getInstance(){
        if(instance == null){
            // Double-checked creation; the lock is the interned string literal, the same object
            // release locks on.
            synchronized ("_school_dic"){
                if(instance == null){
                    instance = new SchoolLocalProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the dictionary and drops the instance; the next getInstance opens it again.
     */
    public static void release(){
        synchronized ("_school_dic"){
            if(instance != null){
                // Closes both the directly opened dictionary handle and the helper's own handle.
                instance.dbHelper.close();
                // Clearing the field makes the next getInstance build a new helper, which reopens
                // the file.
                instance = null;
            }
        }
    }

    /**
     * Created with the instance, so building the singleton already copies and opens the dictionary
     * if needed.
     */
    SchoolDicDataBaseHelper dbHelper = new SchoolDicDataBaseHelper(LoochaApplication.getInstance());

    private SchoolLocalProcessor(){

    }

    static class SchoolDicDataBaseHelper extends SQLiteOpenHelper {

        private Context context;

        /**
         * Handle opened directly on the copied file; it stays null until ensureDatabase succeeds.
         */
        private SQLiteDatabase database;

        /**
         * Ends with a slash so the file name can be appended directly.
         */
        private String databaseDir;

        public SchoolDicDataBaseHelper(Context context) {
            // Version 1 with empty onCreate and onUpgrade: the helper never builds or migrates the
            // schema itself.
            super(context, "db_school_dic.db", null, 1);
            this.context = context;
            databaseDir = context.getDir("databases", 0).getAbsolutePath() + "/";
            // Opens eagerly; if the copy fails, database stays null and getDatabase tries again
            // later.
            ensureDatabase();
        }

        public SQLiteDatabase getDatabase() {
            // Each call made while the database is null repeats the check, copy and open sequence.
            if (database == null) {
                ensureDatabase();
            }
            return database;
        }

        private void ensureDatabase() {
            // A file already present is opened as is and never refreshed from the assets copy.
            if (databaseFileExists()) {
                openDatabase();
            } else {
                if (prepareDatabase()) {
                    openDatabase();
                }
            }
        }

        public boolean prepareDatabase() {
            boolean result = false;
            if (!databaseFileExists()) {
                getReadableDatabase();
                try {
                    copyFromAssets();
                    result = true;
                } catch (Exception e) {
                    // A failed copy is only logged; the method returns false and the database
                    // stays unopened.
                    e.printStackTrace();
                }
            } else {
                result = true;
            }
            return result;
        }

        private boolean databaseFileExists() {
            boolean result = false;
            try {
                String path = databaseDir + "db_school_dic.db";
                File file = new File(path);
                // Checks only that the file is present on disk, not its size or content.
                result = file.exists();
            } catch (SQLiteException e) {
            }
            return result;
        }

        private void copyFromAssets() throws Exception {
            // The source is read as an ordinary file under the FileUtils path, not through
            // AssetManager.
            File file = new File(FileUtils.getOuterAssertsFilePath() + File.separator + "db_school_dic.db");
            // A missing source throws FileNotFoundException here, which prepareDatabase catches.
            InputStream inputStream = new FileInputStream(file);
            try {
                String outfileName = databaseDir + "db_school_dic.db";
                OutputStream outputStream = new FileOutputStream(outfileName);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                } finally {
                    // Each stream closes in its own finally block, output before input, even when
                    // writing throws.
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        }

        public void openDatabase() throws SQLException {
            String full_path = databaseDir + "db_school_dic.db";
            // Opened read-write so storeItems can delete and replace rows;
            // SQLiteDatabase.openDatabase throws SQLiteException if the file cannot be opened.
            database = SQLiteDatabase.openDatabase(full_path, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {
            // Closes the directly opened handle first, then the helper's own handle through
            // super.close.
            if (database != null) {
                database.close();
            }
            super.close();
        }

        /**
         * No schema is created here; the _school_dic table comes with the copied file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
