/*
 * Keeps a local SQLite table of users blocked from accost messages, filled both from a paged
 * server list and from the user's own block and unblock actions. Server pages are pulled by the
 * nested CachedPageLoader task, which onThrottled submits to the thread pool. The task calls back
 * into this processor through ProcessorFactory to fetch pages, hand rows to storage and send
 * change notifications. setBlocked posts to the server first and then adds or removes the local
 * row, while isBlocked answers from the local table alone.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.AccostBlockUser;
import com.teltano.loochadroid.model.server.campus.AccostBlockUsers;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.CachedPageLoader;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccostBlockUserProcessor extends NewBaseProcessor<AccostBlockUser> implements BlockListProcessor<AccostBlockUser> {
    @Override
    public void insertOrUpdate(AccostBlockUser accostBlockUser, SQLiteDatabase sql) throws Exception {
        // The row carries only the other user's id as _id and an update time;
        // DatabaseHelper2.upsert chooses between insert and update.
        DatabaseHelper2.upsert(sql, getTableName(), toContentValues(accostBlockUser));
    }

    /**
     * Maps a blocked user onto the two columns the table stores: other_user_id goes into _id and
     * update_time into _update_time, unchanged.
     */
    private ContentValues toContentValues(AccostBlockUser accostBlockUser){
        ContentValues values = new ContentValues();
        values.put("_id",accostBlockUser.other_user_id);
        values.put("_update_time",accostBlockUser.update_time);
        return values;
    }

    @Override
    public boolean notifyDataChanged() {
        // Observers of accostBlockUserQueryUri re-query after this; the method always reports
        // true.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.accostBlockUserQueryUri,null);
        return true;
    }
    @Override
    public String getTableName() {
        return "_accost_block_user";
    }

    /**
     * One loader instance is reused across throttled runs and cleared by onRefresh. Both methods
     * are synchronized on this processor, so creating and clearing it never interleave.
     */
    private AccostBlockUserTask task;

    @Override
    protected synchronized void onThrottled(int timeInterval) {
        if(task == null){
            task = new AccostBlockUserTask();
        }
		ThreadPool.getInstance().execute(task);
    }

    @Override
    public synchronized void onRefresh() {
        task = null;
    }

    /**
     * Pages the block list from the server; its cache key includes the logged-in user id, so each
     * account keeps its own paging state.
     */
    static class AccostBlockUserTask extends CachedPageLoader{
        @Override
        public String getCacheKey() {
            // For example, user id 42 gives "_accostblockuser_42".
            return "_accostblockuser_"+LoochaCookie.getLoochaUserId();
        }

        @Override
        public QueryCollection queryPage(String accostId,String into, int count) throws Exception{
            return loadBlockUsers(accostId,into,count);
        }

        public AccostBlockUsers loadBlockUsers(String after,String into, int limit) throws Exception{
            // Relies on ProcessorFactory returning this class for BlockListProcessor; any other
            // implementation makes the cast throw ClassCastException.
            AccostBlockUserProcessor processor = (AccostBlockUserProcessor) ProcessorFactory.getProcessor(BlockListProcessor.class);
            return processor.fetchBlockUsers(after,limit);
        }
        @Override
        public boolean requiresLogin() {
            return true;
        }
        @Override
        public void storeItems(SQLiteDatabase db, List items)
                throws Exception {
            AccostBlockUserProcessor processor = (AccostBlockUserProcessor) ProcessorFactory.getProcessor(BlockListProcessor.class);
            // Writes the loaded page through the processor's saveEmotions, using the database the
            // loader passes in.
            processor.saveEmotions(items,db);
        }
        @Override
        public void notifyChanged() throws Exception {
            AccostBlockUserProcessor processor = (AccostBlockUserProcessor) ProcessorFactory.getProcessor(BlockListProcessor.class);
            processor.notifyDataChanged();
        }

        @Override
        public void run() {
            super.run();
        }
    }


    @Override
    public boolean isBlocked(String accostId) {
        boolean exists = false;
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(getTableName(), null, "_id=?", new String[]{accostId}, null, null, null);
        if (cursor != null) {
            try {
                exists = cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return exists;
    }

    /**
     * user_id and a message_type of 2 go into the parameter map, while after and limit are sent as
     * entities. For example, limit 20 is sent as "20". The method returns null when the server
     * gives no response.
     */
    AccostBlockUsers fetchBlockUsers(String after, int limit) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_type", String.valueOf(2));
        List<ParamEntity> buildParam = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("after");
        entity.setContenBody(after);
        buildParam.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(limit));
        buildParam.add(entity);
        CampusServerResponse response = queryFromCloud(params,ApiUrlConstants.accostBlockList,buildParam, CampusServerResponse.class);
        return response!=null?response.accostBlockUsers:null;
    }

    @Override
    public void setBlocked(String otheruserId,final String messageType, int disabled) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_type", messageType);
        params.put("other_user_id", otheruserId);
        ParamEntity entryParam = null;
        List<ParamEntity> entitys = new ArrayList<ParamEntity>();
        entryParam = new ParamSendEntity();
        entryParam.setParaName("disabled");
        entryParam.setContenBody(String.valueOf(disabled));
        entitys.add(entryParam);
        postToCloud(params, UrlConstant.blockAccost, null, entitys, ServerResponse.class);
        /**
         * 更新本地缓存
         */
        if(disabled == 0){
            addLocalBlockUser(otheruserId);
        }else{
            removeLocalBlockUser(otheruserId);
        }
        notifyDataChanged();
    }
    @Override
    public void addLocalBlockUser(String accostId) {
        try {
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            AccostBlockUser accostBlockUser = new AccostBlockUser();
            accostBlockUser.other_user_id = accostId;
            accostBlockUser.update_time = String.valueOf(System.currentTimeMillis());
            insertOrUpdate(accostBlockUser,database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void removeLocalBlockUser(String accostId) {
        try {
            deleteById(accostId, DatabaseHelper2.getInstance().getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
