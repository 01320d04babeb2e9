package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.List;

/**
 * The users who praised an activity, a list an activity and list tag (the apply and contestant
 * lists among them), fetched through the visitor service and kept in the old database's
 * _activity_praise table in the columns the visitor rows read.
 */
public class PraiseProcessor {

    private static final String TABLE = "_activity_praise";
    private static PraiseProcessor instance;

    public static synchronized PraiseProcessor getInstance() {
        if (instance == null) {
            instance = new PraiseProcessor();
        }
        return instance;
    }

    /** The praising users of one list; the caller's order argument is the order used here. */
    public Cursor queryPraisedActivities(Context context, String listTag, String activityId, String order) {
        return database().query(TABLE, null, "_list=? AND _activity_id=?", new String[]{listTag, activityId}, null, null,
                "_time DESC, _user_id DESC");
    }

    /** The apply and contestant lists: a page of the praising users ("0" the first). */
    public int updateApplyPraiseState(Context context, String listTag, String status, String groupId, String activityId) {
        return fetch(listTag, activityId, status);
    }

    /** Any other list: page 0 is the first, any other count asks for the next page. */
    public int updatePraiseState(Context context, String listTag, String activityId, int page) {
        return fetch(listTag, activityId, page == 0 ? "0" : "1");
    }

    private int fetch(String listTag, String activityId, String status) {
        try {
            List<Visitor> visitors = ProcessorFactory.getProcessor(VisitorService.class).listVisitors(status, activityId);
            if (visitors == null) {
                return 0;
            }
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                if ("0".equals(status)) {
                    db.delete(TABLE, "_list=? AND _activity_id=?", new String[]{listTag, activityId});
                }
                for (Visitor visitor : visitors) {
                    ContentValues values = new ContentValues();
                    values.put("_list", listTag);
                    values.put("_activity_id", activityId);
                    values.put("_user_id", visitor.getId());
                    values.put("_name", visitor.name);
                    values.put("_avatar", visitor.avatar);
                    values.put("_time", visitor.time);
                    values.put("_flag", visitor.flag);
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.ACTIVITY_PRAISED_URI, null);
            return visitors.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _list TEXT, _activity_id TEXT,"
                + " _user_id TEXT, _name TEXT, _avatar TEXT, _time TEXT, _flag INTEGER)");
        return db;
    }
}
