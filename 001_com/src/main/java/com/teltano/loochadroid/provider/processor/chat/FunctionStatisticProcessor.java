/*
 * Keeps per-function usage counters in a local SQLite table and keeps pending app entries in a
 * preference string, then uploads both in one request. markNewInfoRead, setNewInfoTime and
 * clearNewInfos queue their writes as database tasks of type 2 through runOnDbThread.
 * loadStatistics reads on the caller's thread. fetchNewInfos merges the preference entries and the
 * table rows into one StatClientNewInfos and posts it. After a successful post it empties the
 * preference string; table rows are removed only by clearNewInfos.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ClientFuncNewInfo;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.StatClientNewInfos;
import com.teltano.loochadroid.provider.processor.ClientFuncNewProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunctionStatisticProcessor extends NewBaseProcessor<ClientFuncNewInfo> implements ClientFuncNewProcessor {

    @Override
    public String getTableName() {
        return "_statistic_page";
    }

    @Override
    protected String getUserId() {
        return "0";
    }

    protected SQLiteDatabase getWritableDb() {
        return (DatabaseHelper2.getInstanceForUser(getUserId())).getWritableDatabase();
    }

    @Override
    public void insertOrUpdate(ClientFuncNewInfo model, SQLiteDatabase db) throws Exception {
        ContentValues values = model.getContentValues();
        db.replace(getTableName(), null, values);
    }

    /**
     * Counters are local only: nothing is observed, so there is nothing to notify.
     */
    @Override
    public boolean notifyDataChanged() {
        return false;
    }

    @Override
    public void markNewInfoRead(final long function_id) {
        DatabaseTasks.DatabaseTask task;
        task = new DatabaseTasks.DatabaseTask(){
            @Override
            public boolean execute() throws Exception {
                try {
                    SQLiteDatabase db = getWritableDb();
                    ClientFuncNewInfo info = findByFunctionId(function_id,db);
                    if(info == null){
                        info = new ClientFuncNewInfo();
                        info.c = 1;
                    }else{
                        info.c++;
                    }
                    // A newly built info has no id until this line, so it is set in both branches
                    // before the write.
                    info.id = function_id;
                    insertOrUpdate(info,db);
                } catch (Exception ex) {
                }
                return false;
            }
        };
        task.setTaskType(2);
        runOnDbThread(task);
    }

    @Override
    public void setNewInfoTime(final long function_id,final long timestamp) {
        DatabaseTasks.DatabaseTask task;
        task = new DatabaseTasks.DatabaseTask(){
            @Override
            public boolean execute() throws Exception {
                try {
                    SQLiteDatabase db = getWritableDb();
                    ClientFuncNewInfo info = findByFunctionId(function_id,db);
                    if(info == null){
                        info = new ClientFuncNewInfo();
                        info.t = timestamp;
                    }else{
                        info.t += timestamp;
                    }
                    info.id = function_id;
                    insertOrUpdate(info,db);
                } catch (Exception ex) {
                }
                return false;
            }
        };
        task.setTaskType(2);
        runOnDbThread(task);
    }

    @Override
    public void clearNewInfos() {
        DatabaseTasks.DatabaseTask task;
        task = new DatabaseTasks.DatabaseTask(){
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = getWritableDb();
                db.delete(getTableName(),null,null);
                return false;
            }
        };
        task.setTaskType(2);
        runOnDbThread(task);
    }

    private StatClientNewInfos loadStatistics(){
        // Preference entries come first in the list, then table rows. For example, "12,3;7,1;"
        // yields infos (12,3) and (7,1); a piece with no comma is skipped.
        SQLiteDatabase db = (DatabaseHelper2.getInstanceForUser(getUserId())).getReadableDatabase();
        Cursor cursor = db.query(getTableName(),null,null,null,null,null,null);
        StatClientNewInfos infos = new StatClientNewInfos();
        Application applicationContext = LoochaApplication.getInstance();
        // Pending app entries are stored as "id,count;" pairs
        String application_statics = ApplicationUtil.getLoochaString(applicationContext, "key_app_statistic");
        String[] s_arrays = application_statics.split(";");
        if(s_arrays != null && s_arrays.length > 0){
            for(String cell : s_arrays){
                String[] ce = cell.split(",");
                if(ce == null || ce.length <= 1){
                    continue;
                }
                ClientFuncNewInfo info = new ClientFuncNewInfo();
                info.setAppTime(ConvertUtil.stringToLong(ce[0]),ConvertUtil.stringToInt(ce[1]));
                infos.list.add(info);
            }
        }
        if(cursor != null){
            if(cursor.moveToFirst()){
                do {
                    ClientFuncNewInfo info = new ClientFuncNewInfo(cursor);
                    infos.list.add(info);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * Returns the first row whose _function_id matches, or null; the finally block closes the
     * cursor even when building the model throws.
     */
    ClientFuncNewInfo findByFunctionId(long id,SQLiteDatabase db){
        ClientFuncNewInfo info = null;
        Cursor cursor = db.query(getTableName(),null, "_function_id=?",new String[]{String.valueOf(id)},null,null,null);
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    info = new ClientFuncNewInfo(cursor);
                }
            }
        }finally {
            if(cursor != null)cursor.close();
        }
        return info;
    }

    @Override
    public void fetchNewInfos() throws HttpRequestStatusException, HttpException, ConnectException {
        StatClientNewInfos infos = loadStatistics();
        if(!infos.list.isEmpty()){
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("user_id", LoochaCookie.getLoochaUserId());
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamSendEntity param = new ParamSendEntity();
            param.setParaName("phone_flag");
            param.setContenBody(String.valueOf(1));
            params.add(param);

            param = new ParamSendEntity();
            param.setParaName("gender");
            param.setContenBody(String.valueOf(LoochaCookie.retryCount));
            params.add(param);
            // If postToCloud throws, the next line is skipped, so the preference entries remain
            // and are sent again on the next fetch.
            postToCloud(headParams,UrlConstant.statFunc, infos, params, ServerResponse.class);
            // The pending preference is cleared only after the post has gone through.
            ApplicationUtil.setLoochaString(LoochaApplication.getInstance(),"key_app_statistic","");
        }
    }

    @Override
    public void updateNewInfoCount(long function_id, int add) {
        if(function_id > 0 && add > 0){
            Application applicationContext = LoochaApplication.getInstance();
            String application_statics = ApplicationUtil.getLoochaString(applicationContext, "key_app_statistic");
            application_statics += function_id + "," + add + ";";
            ApplicationUtil.setLoochaString(applicationContext, "key_app_statistic", application_statics);
        }
    }
}
