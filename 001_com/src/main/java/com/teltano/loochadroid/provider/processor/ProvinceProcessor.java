/*
 * Keeps the server's province list in the old database's _province table and serves it as a
 * cursor. syncProvinces asks the server at most once per 30 days, judged by the time SyncTimeStore
 * holds for "_province". It queues ProvinceSaveTask, which replaces the whole table and records a
 * new sync time only after writing a non-empty list. Single entities from fromJson take
 * EntityProcessor2's path into saveEntity and deleteEntity. The Context last passed to
 * queryProvinces or syncProvinces is kept and used to notify the province query URI.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class ProvinceProcessor extends EntityProcessor2<Province> {

    private static ProvinceProcessor instance;
    private Context context;
    /**
     * The 30L keeps the product in long: 30*24*60*60*1000 is 2,592,000,000, which is more than the
     * int maximum of 2,147,483,647.
     */
    private long cacheDuration = 30L * 24 * 60 * 60 * 1000;  // 30 days

    public static ProvinceProcessor getInstance() {
        if (instance == null) {
            instance = new ProvinceProcessor();
        }
        return instance;
    }

    @Override
    protected Class<Province> getEntityClass() {
        return Province.class;
    }

    /**
     * Queries all provinces. When after is "true", a placeholder row with _id -1
     * is put first if any province exists.
     */
    public Cursor queryProvinces(Context ctx, String after) {
        // Kept so notifyProvinceChanged has a context to notify through; a later call with another
        // context replaces it.
        context = ctx;
        String sql;
        if (Boolean.parseBoolean(after)) {
            // Example: with 5 provinces the query returns 6 rows, with the placeholder first
            // because -1 sorts before any positive _id. With an empty table the WHERE drops the
            // placeholder and no rows come back. A UNION needs equal column counts, so this
            // depends on _province having exactly the four columns listed.
            sql = "select * from ("
                    + "SELECT -1 AS _id, 0 AS _server_id, -1 AS _name, 0 AS _provincity WHERE (SELECT COUNT(_id) FROM _province)>0"
                    + " UNION "
                    +"SELECT * FROM _province"
                    + ") order by _id";
        } else {
            sql = "SELECT * FROM _province";
        }
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }

    public int syncProvinces(Context context) {
        this.context = context;
        String time = SyncTimeStore.getInstance().getAfter("_province");
        // Example: a blank time forces a sync, and a time 31 days old (2,678,400,000 ms) exceeds
        // cacheDuration and also syncs. A stored value that is not a number makes parseLong throw
        // here, before the try.
        boolean needSyncPro = CommonTextUtils.isBlank(time) || (System.currentTimeMillis() - Long.parseLong(time)) > cacheDuration;
        if(!needSyncPro){
            return 0;
        }
        int ret = 0;
        HashMap<String,String> parameters = new HashMap<String, String>();
        parameters.put("user_id","0");
        try {
            ServerResponseArea serverResponseArea = requestTyped(parameters,UrlConstant.schoolProvinces,null,ServerResponseArea.class);
            if(serverResponseArea != null && serverResponseArea.provinces != null){
                OldDatabaseHelper.getInstance().execute(new ProvinceSaveTask(serverResponseArea.provinces));
                // The count received is returned while the write is still queued on the database
                // thread.
                ret = serverResponseArea.provinces.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a connection failure returns -1. Any other error returns ret, which stays 0
            // when the request itself failed.
            if(e instanceof ConnectException){
                return -1;
            }
        }
        return ret;
    }

    static class ProvinceSaveTask extends DatabaseTasks.DatabaseTask {
        private List<Province> provinces;
        public ProvinceSaveTask(List<Province> provinces) {
            this.provinces = provinces;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = OldDatabaseHelper.getInstance().getWritableDatabase();
            // A null or empty list leaves the table and the sync time untouched, so the next sync
            // asks the server again.
            if(provinces !=null && provinces.size()>0){
                ProvinceProcessor.getInstance().clearProvinces(database);
                for (int i = 0; i < provinces.size(); i++) {
                    Province province = provinces.get(i);
                    ProvinceProcessor.getInstance().insertProvince(province,database);
                }
                SyncTimeStore.getInstance().updateAfter(database,"_province",String.valueOf(System.currentTimeMillis()));
                // Passes a null entity, and notifies only if some earlier query or sync stored a
                // context.
                ProvinceProcessor.getInstance().notifyProvinceChanged(null);
            }
            return false;
        }
    }
    @Override
    public void saveEntity(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        saveProvince(entity, readableDatabase);
    }

    public void saveProvince(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        // Upsert keyed on _server_id. existsProvince reads through OldDatabaseHelper.rawQuery, not
        // through the db passed in.
        if (existsProvince(entity))
            updateProvince(entity, readableDatabase);
        else
            insertProvince(entity, readableDatabase);
    }

    public void updateProvince(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        String[] bindArgs = {
                entity.name,
                entity.getId()
        };
        // Only _name changes; _provincity keeps the value it was inserted with.
        readableDatabase.execSQL("UPDATE _province SET _name = ? WHERE _server_id = ? ", bindArgs);
    }

    public void insertProvince(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        String[] bindArgs = {
                entity.getId(),
                entity.name,
                entity.provinCity?"1":"0"
        };
        readableDatabase.execSQL("INSERT INTO _province (_server_id, _name, _provincity )"
                + " VALUES (?,?,?)", bindArgs);
    }

    @Override
    public void deleteEntity(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        deleteProvince(entity, readableDatabase);
    }

    public void deleteProvince(Province entity, SQLiteDatabase readableDatabase) throws Exception {
        readableDatabase.execSQL("DELETE FROM _province WHERE _server_id= ?", new String[]{entity.getId()});
    }

    public void clearProvinces(SQLiteDatabase readableDatabase) throws Exception {
        readableDatabase.execSQL("DELETE FROM _province");
    }

    @Override
    public boolean notifyChanged(Province entity) throws Exception {
        return notifyProvinceChanged(entity);
    }

    public boolean notifyProvinceChanged(Province entity) throws Exception {
        // Null until queryProvinces or syncProvinces has run, and then no notify is sent.
        if (context != null) {
            context.getContentResolver().notifyChange(CampusUris.provinceQueryUri, null);
        }
        return false;
    }

    public boolean existsProvince(Province entity) throws Exception {
        boolean result = false;
        String sql = "SELECT _id FROM _province WHERE 1=1 AND _server_id = ?";
        Cursor cursor = OldDatabaseHelper.getInstance().rawQuery(sql, new String[]{entity.getId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }


}
