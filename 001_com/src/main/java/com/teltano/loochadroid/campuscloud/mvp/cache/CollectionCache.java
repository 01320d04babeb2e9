/*
 * Keeps the user's collected space messages in step with the server. resetIdList and deleteByIds
 * first call the favorites endpoints, and only a response whose status is exactly "0" leads to the
 * matching change in the local "_collection" table, which runs as a task on the database thread.
 * isCollected answers from that table alone, with no network call. listCacheSpaceMessages pages
 * through the server's favorites with an "after" cursor and a completion flag stored under one key
 * in a StringPairCache. It converts each returned message to a CacheSpaceMessage in memory and
 * does not write it to the table.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionCache extends NewBaseProcessor implements SpaceMessageIdPresenter{
    /**
     * Under the key "_query_server_collections" this holds a pair: the first value is the next
     * "after" cursor, and the second is the server's "all" value, which is later parsed as a
     * boolean meaning no further pages.
     */
    CacheStore cacheStore = new StringPairCache();

    @Override
    public String getTableName() {
        return "_collection";
    }

    @Override
    public boolean notifyDataChanged() {
        // This sends no change notification and returns false, so the calls to it after successful
        // writes below notify no observers.
        return false;
    }

    @Override
    public void insertOrUpdate(ServerEntity entityOne, SQLiteDatabase db) throws Exception {

    }

    // Returns whether the message is stored in the local collection table.
    @Override
    public boolean isCollected(String cacheID) {
        boolean isExist = false;
        // Asks for a single _msg_id column with a limit of one row, since the answer only depends
        // on whether any row matches.
        Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[]{"_msg_id"},
                "_msg_id =? ", new String[]{cacheID}, null, null, "_msg_id", String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isExist = true;
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return isExist;
    }

    @Override
    public Void resetIdList(final String cacheId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        extra.put("message_id", cacheId);
        BaseServerResponse response = postToCloud(extra, ApiUrlConstants.campusFavorCreate, BaseServerResponse.class);
        if (response != null && TextUtils.equals(response.getStatus(), "0")) {
            runOnDbThread(new Runnable() {
                @Override
                public void run() {
                    long result;
                    SQLiteDatabase db = NewDatabaseHelper.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("_msg_id", cacheId);
                    // replace returns the new row id, or -1 on error, so result > 0 means the row
                    // was written.
                    result = db.replace(getTableName(), null, values);
                    if (result > 0) {
                        notifyDataChanged();
                    }

                }
            });
        }
        return null;
    }

    @Override
    public Void deleteByIds(final IdList list) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        BaseServerResponse response = postToCloud(extra, ApiUrlConstants.campusFavorUpdate, list, BaseServerResponse.class);
        if (response != null&&TextUtils.equals(response.getStatus(),"0")){
            runOnDbThread(new Runnable() {
                @Override
                public void run() {
                    long result;
                    SQLiteDatabase db = NewDatabaseHelper.getInstance().getWritableDatabase();
                    StringBuilder stringBuilder = new StringBuilder();
                    int size = list.ids.size();
                    String[] ids = new String[size];
                    // one placeholder per id
                    for (int i = 0; i < size; i++) {
                        // Each id becomes a string bind argument. For ids [5, 9], the loop builds
                        // the text "?,?" and the arguments {"5","9"}, which gives the clause
                        // _msg_id in ( ?,? ).
                        ids[i] = String.valueOf(list.ids.get(i));
                        stringBuilder.append("?");
                        if (i + 1 != size) {
                            stringBuilder.append(",");
                        }
                    }
                    // With an empty list, no delete is issued at all.
                    if (size > 0) {
                        result = db.delete(getTableName(), "_msg_id in ( " + stringBuilder + " )", ids);
                        if (result > 0) {
                            notifyDataChanged();
                        }
                    }
                }
            });
        }
        return null;
    }

    @Override
    public List<CacheSpaceMessage> listCacheSpaceMessages(String data) throws ConnectException, HttpException, HttpRequestStatusException {
        List<CacheSpaceMessage> cacheSpaceMessages = null;
        Pair<String, String> pair = cacheStore.get("_query_server_collections");
        String since = pair != null ? pair.first : null;
        // A data value of "0", or no stored cursor, restarts from "0". Otherwise a stored flag
        // that parses as true ends the call early. For example, with a stored pair ("120",
        // "true"), data "1" returns null and makes no request, while data "0" requests after=0.
        if (TextUtils.isEmpty(since) || TextUtils.equals(data, "0")) {
            since = "0";
        } else {
            if (ConvertUtil.stringToBoolean(pair.second))
                return cacheSpaceMessages;
        }
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramNotify = new ParamSendEntity();
        paramNotify.setParaName("after");
        paramNotify.setContenBody(since);
        params.add(paramNotify);

        ParamEntity typeEntity = new ParamSendEntity();
        typeEntity.setParaName("limit");
        // The page size is fixed at 24 messages.
        typeEntity.setContenBody(String.valueOf(24));
        params.add(typeEntity);

        HashMap<String, String> extra = new HashMap<>();
        extra.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseSpace response = queryFromCloud(extra,
                ApiUrlConstants.campusFavor, params, ServerResponseSpace.class);
        if (response != null && response.myspace != null) {
            Myspace myspace = response.myspace;

            // The cursor is saved before the list is converted. An empty "after" is stored as "0",
            // so the next non-reset call asks from the start again.
            cacheStore.put(null, "_query_server_collections",
                    TextUtils.isEmpty(myspace.getAfter()) ? "0" : myspace.getAfter(), myspace.getAll());
            List<SpaceMessage> messageList = myspace.getList();
            cacheSpaceMessages = new ArrayList<CacheSpaceMessage>();
            if (messageList != null) {
                for (SpaceMessage spaceMessage : messageList) {
                    CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
                    // Each message is only converted here; nothing in this method inserts it into
                    // _collection.
                    cacheSpaceMessage.fillContentValues(null, spaceMessage);
                    cacheSpaceMessages.add(cacheSpaceMessage);
                }
            }
        }
        return cacheSpaceMessages;
    }
}
