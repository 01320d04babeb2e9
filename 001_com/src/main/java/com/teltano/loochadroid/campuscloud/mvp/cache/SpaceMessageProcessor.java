/*
 * Keeps a user's space messages cached in the "_signature" table and exchanges message data with
 * the server. insertOrUpdate writes a full row when a message carries content or message info and
 * otherwise patches only the realtime columns of an existing row. hasEntity and isEntityDeleted
 * move that row's _comment_count up or down by one and notify observers. countNewMessages fetches
 * one page of a target user's messages, keeping its paging cursor in SyncTimeStore, and hands the
 * page to enqueueQuery for storage. getMessageStatus posts a new signature text and, when the
 * server accepts it, copies it into the _student table and the cached self profile.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpaceMessageProcessor extends NewBaseProcessor<SpaceMessage> implements SpaceMessageService{

    @Override
    public String getTableName() {
        return "_signature";
    }

    @Override
    public boolean notifyDataChanged() {
        // Notifies both the signature query URI and every URI handled by the chat package's
        // SpaceMessageProcessor, so observers of either see the change.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.QUERY_SIGNATURE_CONTENT_URI, null);
        com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor.notifyAllUris();
        return true;
    }

    @Override
    public void insertOrUpdate(SpaceMessage spaceMessage, SQLiteDatabase database) throws Exception {
        // A full row is upserted only when content is non-null or messageInfo is non-empty; any
        // other message just updates realtime info on its existing row.
        if(spaceMessage.content!=null||(spaceMessage.messageInfo!=null&&!spaceMessage.messageInfo.isEmpty())){
            ContentValues contentValues = new CacheSignature().fillContentValues(null, spaceMessage);
            DatabaseHelper2.upsert(database,getTableName(),contentValues);
        }else{
            updateRealtimeInfo(spaceMessage.realtimeInfo,spaceMessage.getId(),database);
        }
    }
    /**
     * Uses update, not insert: when no row has this _id nothing changes, and a null realtimeInfo
     * is skipped entirely.
     */
    private void updateRealtimeInfo(SpaceRealtimeInfo spaceRealtimeInfo,String id,SQLiteDatabase database){
        if(spaceRealtimeInfo!=null){
            CacheRealtimeInfo dbRealTimeInfo = new CacheRealtimeInfo();
            ContentValues contentValues = dbRealTimeInfo.fillContentValues(null,spaceRealtimeInfo);
            database.update(getTableName(),contentValues,"_id=?",new String[]{id});
        }

    }

    @Override
    public void onLoaded(SpaceMessage entity) {
        // Only entities with a non-empty id that carry realtime or message info are handed to
        // putEntity; others are ignored.
        if(!TextUtils.isEmpty(entity.getId())&&(entity.realtimeInfo!=null||entity.messageInfo!=null)){
            putEntity(entity);
        }
    }

    /**
     * Adds one to the row's _comment_count when the row exists and returns true; otherwise returns
     * false without touching the database.
     */
    @Override
    public boolean hasEntity(String entityId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        boolean result = false;
        if(exists2(entityId)){
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(getTableName()).append(" SET _comment_count = _comment_count + 1 WHERE _id =? ");
            database.execSQL(sb.toString(), new Object[]{entityId});
            result = true;
            notifyDataChanged();
        }else{
            result = false;
        }
        return result;
    }

    @Override
    public boolean isEntityDeleted(String entityId){
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        boolean result = false;
        if(exists2(entityId)) {
            StringBuilder sb = new StringBuilder();
            // Mirror of hasEntity: subtracts one from _comment_count for an existing row and
            // notifies observers.
            sb.append("UPDATE ").append(getTableName()).append(" SET _comment_count = _comment_count - 1 WHERE _id =? ");
            database.execSQL(sb.toString(), new Object[]{entityId});
            result = true;
            notifyDataChanged();
        }else {
            result = false;
        }
        return result;
    }

    @Override
    public String getMessageStatus(String status) throws ConnectException, HttpException, HttpRequestStatusException  {
        // Returns the server's status string, or null when there is no response; local tables
        // change only when that status is "0".
        String returnstr = null;
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("signature");
        param.setContenBody(status);
        postParams.add(param);
        ServerResponse response = postToCloud(params, ApiUrlConstants.myspaceWord, postParams);
        if (response != null) {
            if (TextUtils.equals(response.getStatus(), "0")) {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                // The new text is written to the signed-in user's _student row as well as the
                // cached profile below.
                database.execSQL("update _student set _signature=? where _user_id=?", new String[]{status, LoochaCookie.getLoochaUserId()});
                // userId was read before the request; this check makes sure the same user is still
                // signed in before the self profile is overwritten.
                if (userId.equals(LoochaCookie.getLoochaUserId())) {
                    CacheStudent cacheStudent = CampusSettings.getSelfProfile();
                    cacheStudent.signature = status;
                    CacheStudent.updatePreferences(cacheStudent);
                }
            }
            returnstr = response.getStatus();
        }
        return returnstr;
    }

    @Override
    public int countNewMessages(String lastIndex, String targetUserId) throws HttpRequestStatusException, HttpException, ConnectException {
        String curFirstIndex;
        String curLastIndex;
        // A lastIndex of "0" means a fresh load: the request starts at first index "1". Any other
        // count such as "20" leaves the first index null and continues from the stored pair's
        // second value.
        int countNewTotal=ConvertUtil.stringToInt(lastIndex);
        final SyncTimeStore timeStore=SyncTimeStore.getInstance();
        String typeString="_signature_"+targetUserId;
        Pair<String,String> maxAndMin =timeStore.get(typeString);
        if(countNewTotal==0){
            curFirstIndex = "1";
            curLastIndex =null;
        } else{
            curFirstIndex =null;
            curLastIndex =maxAndMin.second;
        }
        // If the stored second value is empty, the request falls back to starting at first index
        // "1".
        if(TextUtils.isEmpty(curFirstIndex)&&TextUtils.isEmpty(curLastIndex)){
            curFirstIndex="1";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_type", String.valueOf(1000));
        params.put("other_user_id",targetUserId);

        ServerResponseSpace result = queryFromCloud(params,
                UrlConstant.spaceMessageList,
                curFirstIndex,
                curLastIndex,
                LIMIT,
                ServerResponseSpace.class);
        int count=0;
        if(result!=null&&result.myspace!=null){
            // sqlEscapeString quotes the target id, so the where clause that enqueueQuery receives
            // matches only rows owned by that user.
            String where = "_owner_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(targetUserId));
            enqueueQuery(result.myspace,typeString,countNewTotal ,timeStore,where ,
                    SpaceMessageService.class);
            // The count is the size of this one page, not a running total across pages.
            count=result.myspace.getList().size();
        }
        return count;
    }
    @Override
    public int deleteById(String spaceId,SQLiteDatabase database) throws Exception {
        return database.delete(getTableName(),"_id=?",new String[]{spaceId});
    }
}
