/*
 * Stores ignored hot-message records in "_ingore_hot_message" and reads them back by their _flag
 * value. addIgnored writes one record synchronously through insertMessage. Each of the four load
 * methods calls queryMessages(flag) and projects one column into a list without duplicates,
 * keeping first-seen order: user ids, user ids limited to one classify id, classify ids, or
 * message ids. insertOrUpdate does nothing and notifyDataChanged sends no notification, so writes
 * made here reach no content observers.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: IgnoreHotMessageCache</br>
 * Description: Ignored hot message cache.
 */
public class IgnoreHotMessageCache extends NewBaseProcessor implements HotMessageService {

    @Override
    public String getTableName() {
        return "_ingore_hot_message";
    }

    @Override
    public boolean notifyDataChanged() {
        return false;
    }

    @Override
    public void insertOrUpdate(ServerEntity t, SQLiteDatabase db) throws Exception {

    }

    private void insertMessage(CacheIngoreHotMessage item){
        // The insert runs on the caller's thread and takes its handle from NewDatabaseHelper,
        // while queryMessages reads through DatabaseHelper2.
        SQLiteDatabase db = NewDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = item.fillContentValues(null, null);
        DatabaseHelper2.upsert(db, getTableName(), values);
    }

    @Override
    public void addIgnored(CacheIngoreHotMessage item) {
        insertMessage(item);
    }

    @Override
    public List<String> loadIgnoreList(String flag) {

        List<String> userIds = new ArrayList<String>();
        List<CacheIngoreHotMessage> users = queryMessages(flag);
        for (CacheIngoreHotMessage entity : users) {
            // Empty ids are skipped, and duplicates are removed with List.contains, which is
            // linear per row. For example, rows with user ids a, b, a and "" give [a, b].
            if (!TextUtils.isEmpty(entity.getUser_Id()) && !userIds.contains(entity.getUser_Id()))
                userIds.add(entity.getUser_Id());
        }

        return userIds;
    }

    @Override
    public List<String> loadIgnoreList(String flag, String classify_id) {

        List<String> userIds = new ArrayList<String>();
        List<CacheIngoreHotMessage> users = queryMessages(flag);
        for (CacheIngoreHotMessage entity : users) {
            // The classify filter runs in memory after the flag query. TextUtils.equals treats two
            // nulls as equal, so a null classify_id matches rows whose classify id is null.
            if (!TextUtils.isEmpty(entity.getUser_Id()) && !userIds.contains(entity.getUser_Id()) && TextUtils.equals(entity.getClassify_id(),classify_id))
                userIds.add(entity.getUser_Id());
        }

        return userIds;
    }

    @Override
    public List<String> loadHotMessages(String flag) {
        List<String> userIds = new ArrayList<String>();
        List<CacheIngoreHotMessage> users = queryMessages(flag);
        for (CacheIngoreHotMessage entity : users) {
            // This collects distinct non-empty classify ids, not user ids, despite the list's
            // name.
            if (!TextUtils.isEmpty(entity.getClassify_id()) && !userIds.contains(entity.getClassify_id()))
                userIds.add(entity.getClassify_id());
        }

        return userIds;
    }

    @Override
    public List<String> loadRecentMessages(String flag) {
        List<String> userIds = new ArrayList<String>();
        List<CacheIngoreHotMessage> users = queryMessages(flag);
        for (CacheIngoreHotMessage entity : users) {
            // This collects distinct non-empty message ids.
            if (!TextUtils.isEmpty(entity.getMsgId()) && !userIds.contains(entity.getMsgId()))
                userIds.add(entity.getMsgId());
        }

        return userIds;
    }

    /**
     * Returns every column of the rows whose _flag equals flag, in query order. The result is
     * never null. On an exception the stack trace is printed and the rows read so far are
     * returned, possibly none.
     */
    private List<CacheIngoreHotMessage> queryMessages(String flag) {
        List<CacheIngoreHotMessage> list = new ArrayList<CacheIngoreHotMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            cursor = db.query(getTableName(), null,
                    "_flag=?", new String[]{flag}, null, null, null);
            // moveToFirst is false for an empty result, so the list stays empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheIngoreHotMessage item = new CacheIngoreHotMessage();
                    item.fromCursor(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released on both the success and exception
            // paths.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }
}
