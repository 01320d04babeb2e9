/*
 * Fetches pages of live video rooms, either listed by type or found by keyword, and returns them
 * to the caller as VideoRoomElement objects. Both query methods share one paging scheme: for each
 * key, the sync store holds the server's after value as the next index and its before value as an
 * end flag. An index of "0" restarts from the beginning. Any other index continues from the stored
 * one unless the flag reports the end. These methods write nothing to "_live_new_room";
 * insertOrUpdate and notifyDataChanged serve that table.
 */
package com.teltano.loochadroid.live.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveMemberApi;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoRoomProcessor extends NewBaseProcessor<VideoRoom> implements LiveMemberApi {


    @Override
    public String getTableName() {
        return "_live_new_room";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.liveNewRoomQueryUri, null);
        return false;
    }

    @Override
    public void insertOrUpdate(VideoRoom record, SQLiteDatabase db) throws Exception {
        // VideoRoomElement maps the room to column values, which are upserted into
        // "_live_new_room" on the database the caller passes in.
        ContentValues cv = new VideoRoomElement().putValues(null, record);
        DatabaseHelper2.upsert(db, getTableName(), cv);

    }

    @Override
    public List<VideoRoomElement> getMemberList(String index, int isFirst) throws HttpRequestStatusException, HttpException, ConnectException {
        List<VideoRoomElement> list = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // The key includes isFirst, so each type keeps its own paging position; types 0 and 1 page
        // independently.
        String mUserId = "_video_new_list_" + isFirst;
        String mIndex = null;
        CacheStore cache = SyncTimeStore.getInstance();
        Pair<String, String> pair = cache.getSyncIndex(mUserId);
        if (pair != null) {
            mIndex = pair.first;
        }
        // Paging on keeps the stored index unless the stored flag says nothing more is left
        if (!TextUtils.isEmpty(mIndex) && !TextUtils.equals(index, "0")) {
            if (pair != null && ConvertUtil.stringToBoolean(pair.second)) {
                // When the stored flag reports the end, this returns null, as a missing response
                // also does. An empty list means the server answered but sent no rooms.
                return list;
            }
        } else {
            mIndex = "0";
        }

        List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
        ParamSendEntity sendEntity = new ParamSendEntity();
        sendEntity.setParaName("index");
        sendEntity.setContenBody(mIndex);
        paramSendEntities.add(sendEntity);
        sendEntity = new ParamSendEntity();
        sendEntity.setParaName("limit");
        // Each page holds eight rooms, and isFirst is sent unchanged as the server's type
        // parameter.
        sendEntity.setContenBody(String.valueOf(8));
        paramSendEntities.add(sendEntity);
        sendEntity = new ParamSendEntity();
        sendEntity.setParaName("type");
        sendEntity.setContenBody(String.valueOf(isFirst));
        paramSendEntities.add(sendEntity);
        CampusLiveResponse response = queryFromCloud(map, ApiUrlConstants.liveVideoList, paramSendEntities, CampusLiveResponse.class);
        if (response != null && response.videoRoomObj != null) {
            // The index is saved for every response that has a videoRoomObj, even one without
            // rooms, so the next non-"0" call continues from its after value.
            cache.saveSyncIndex(DatabaseHelper2.getInstance().getWritableDatabase(), mUserId, response.videoRoomObj.getAfter(),
                    response.videoRoomObj.getBefore());
            list = new ArrayList<>();
            if(response.videoRoomObj.list != null){
                for(VideoRoom videoRoom:response.videoRoomObj.list){
                    VideoRoomElement videoRoomElement = new VideoRoomElement();
                    // Each room is converted through putValues on a fresh element. The
                    // ContentValues it returns is not used, and nothing is written to the table.
                    videoRoomElement.putValues(null, videoRoom);
                    list.add(videoRoomElement);
                }
            }
        }
        return list;
    }

    @Override
    public List<VideoRoomElement> getMemberListByKey(String key, String index) throws HttpRequestStatusException, HttpException, ConnectException {
        List<VideoRoomElement> list = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // All keywords share one paging key per user. A new keyword must therefore start with
        // index "0"; otherwise a non-"0" index continues from the previous search's stored
        // position.
        String mUserId = "_live_search_list_" + LoochaCookie.getLoochaUserId();
        String mIndex=null;
        CacheStore cache = SyncTimeStore.getInstance();
        Pair<String, String> pair = cache.getSyncIndex(mUserId);
        if (pair != null) {
            mIndex = pair.first;
        }
        // Same rule as in getMemberList: "0" restarts, and any other index uses the stored index
        // or returns null once the flag reports the end.
        if (!TextUtils.isEmpty(mIndex) && !TextUtils.equals(index, "0")) {
            if (pair != null && ConvertUtil.stringToBoolean(pair.second)) {
                return list;
            }
        } else {
            mIndex = "0";
        }

        List<ParamSendEntity> paramSendEntities = new ArrayList<ParamSendEntity>();
        ParamSendEntity sendEntity = new ParamSendEntity();
        sendEntity.setParaName("index");
        sendEntity.setContenBody(mIndex);
        paramSendEntities.add(sendEntity);
        sendEntity = new ParamSendEntity();
        sendEntity.setParaName("limit");
        sendEntity.setContenBody(String.valueOf(10));
        paramSendEntities.add(sendEntity);

        sendEntity = new ParamSendEntity();
        sendEntity.setParaName("keyWord");
        // Each page holds ten results, and the keyword is sent unchanged as keyWord.
        sendEntity.setContenBody(key);
        paramSendEntities.add(sendEntity);
        CampusLiveResponse response = queryFromCloud(map, ApiUrlConstants.liveVideoKey, paramSendEntities, CampusLiveResponse.class);
        if (response != null && response.videoRoomObj != null) {
            cache.saveSyncIndex(DatabaseHelper2.getInstance().getWritableDatabase(), mUserId, response.videoRoomObj.getAfter(),
                    response.videoRoomObj.getBefore());
            list = new ArrayList<>();
            if(response.videoRoomObj.list != null){
                for(VideoRoom videoRoom:response.videoRoomObj.list){
                    VideoRoomElement videoRoomElement = new VideoRoomElement();
                    videoRoomElement.putValues(null, videoRoom);
                    list.add(videoRoomElement);
                }
            }
        }
        // The result is null after an early stop or a missing videoRoomObj, and otherwise a list
        // in server order that may be empty.
        return list;
    }
}
