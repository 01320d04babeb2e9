/*
 * Caches news contents in "_news_contents" and keeps their realtime counters in step with server
 * calls and the UI. getUnreadCount fetches a content item and stores it with putEntity. markRead
 * posts a praise, and getDigMessage posts a dig request and updates the student's credit. Each
 * sends the current user id as a header. Counter changes are stored through onLoaded and broadcast
 * on EventBus as a WaterInfoEvent with the waterfall action. hasEntity and isEntityDeleted raise
 * or lower the cached comment count by one for rows that exist.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.WaterInfoEvent;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName: NewsContentsCache</br>
 */
public class NewsContentsCache extends NewBaseProcessor<NewsContents> implements NewsService {

    @Override
    public String getTableName() {
        return "_news_contents";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.newsContentsQueryUri, null);
        // Observers of newsContentsQueryUri are told to re-query.
        return true;
    }

    @Override
    public void insertOrUpdate(NewsContents contents, SQLiteDatabase db) throws Exception {
        CacheNewsContents cacheNewsContents = new CacheNewsContents();
        ContentValues values = cacheNewsContents.fillContentValues(null, contents);
        DatabaseHelper2.upsert(db, getTableName(), values);
    }

    @Override
    public void onLoaded(SpaceMessage spaceMessage) {
        // Only messages with an id and realtime info are handled. The stored NewsContents carries
        // just the id and realtimeInfo, so what the upsert writes for other columns is left to
        // fillContentValues.
        if (!TextUtils.isEmpty(spaceMessage.getId()) && spaceMessage.realtimeInfo != null) {
            NewsContents newsContents = new NewsContents();
            newsContents.id = spaceMessage.getId();
            newsContents.realtimeInfo = spaceMessage.realtimeInfo;
            putEntity(newsContents);
            // The event carries the commendation and comment counts as received.
            postWaterEvent(spaceMessage.getId(), spaceMessage.realtimeInfo.commendation_count, spaceMessage.realtimeInfo.comment_count);
        }
    }

    @Override
    public boolean hasEntity(String id) {
        boolean exists = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // The row is changed only when exists2 reports the id; otherwise nothing is written or
        // posted and false is returned.
        if (exists2(id)) {
            exists = true;
            // The increment happens in SQL, so no count is read back into Java. The event carries
            // the "INC_COUNT" marker in its comment-count slot with a null commend count.
            db.execSQL("UPDATE " + getTableName() + " SET _comment_count = _comment_count + 1 WHERE _id =? ", new Object[]{id});
            postWaterEvent(id, null, "INC_COUNT");
        }
        return exists;
    }

    @Override
    public boolean isEntityDeleted(String id) {
        boolean exists = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        if (exists2(id)) {
            exists = true;
            // The decrement has no lower bound, so a count of 0 becomes -1.
            db.execSQL("UPDATE " + getTableName() + " SET _comment_count = _comment_count - 1 WHERE _id =? ", new Object[]{id});
            postWaterEvent(id, null, "DESC_COUNT");
        }
        return exists;
    }

    /**
     * 获取资讯内容并保存到本地，没有内容时返回-1
     */
    @Override
    public int getUnreadCount(String information_id) throws HttpRequestStatusException, HttpException, ConnectException {
        // Results: 0 when content arrived and was stored, -1 when the server answered without
        // content, and also 0 when the response is null.
        int result = 0;
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        headMap.put("information_id", information_id);
        List<ParamEntity> data = new ArrayList<>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("version");
        _paramSendEntity.setContenBody("2");
        data.add(_paramSendEntity);
        ServerResponseNews response = queryFromCloud(headMap, UrlConstant.information, data, ServerResponseNews.class);
        if (response != null && response.newsContent != null) {
            result = 0;
            putEntity(response.newsContent);
        } else  if (response != null && response.newsContent == null) {
            result = -1;
        }
        return result;
    }

    @Override
    public void markRead(String message_id) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        headMap.put("message_id", message_id);
        List<ParamEntity> data = new ArrayList<>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("version");
        _paramSendEntity.setContenBody(String.valueOf("1"));
        data.add(_paramSendEntity);
        // The praise request is posted with a null body and only the version parameter.
        ServerResponseCreditMessage response = postToCloud(headMap, UrlConstant.praiseInformation, null, data, ServerResponseCreditMessage.class);
        if (response != null && response.creditCount != null) {
            SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
            // The praise is replayed through onLoaded, so the new commendation count is stored and
            // broadcast. No comment count is set, so the event carries the commend count only.
            realtimeInfo.commendation_flag = String.valueOf(true);
            realtimeInfo.commendation_count = response.creditCount.count;
            SpaceMessage spaceMessage = new SpaceMessage();
            spaceMessage.setId(message_id);
            spaceMessage.realtimeInfo = realtimeInfo;
            onLoaded(spaceMessage);
        }
    }

    /**
     * 挖矿
     */
    @Override
    public CacheDigMessage getDigMessage(String messageId, int type) throws HttpRequestStatusException, HttpException, ConnectException {
        CacheDigMessage myCreditMessage = null;
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("user_id", LoochaCookie.getLoochaUserId());
        headMap.put("message_id", messageId);
        headMap.put("message_cid", String.valueOf(type));
        List<ParamEntity> data = new ArrayList<ParamEntity>();
        ParamSendEntity _paramSendEntity = new ParamSendEntity();
        _paramSendEntity.setParaName("limit");
        // Each dig request is sent with limit set to 3.
        _paramSendEntity.setContenBody(String.valueOf(3));
        data.add(_paramSendEntity);
        ServerResponseProps response = postToCloud(headMap, UrlConstant.digNews, data, ServerResponseProps.class);
        if (response != null && response.creditMessage != null) {
            myCreditMessage = new CacheDigMessage(response.creditMessage);
            // Only all_credit is passed on to StudentService; its other two arguments are null.
            ProcessorFactory.getProcessor(StudentService.class).updateStudentInfo(response.creditMessage.all_credit, null, null);

        }
        // Returns null when the response has no creditMessage.
        return myCreditMessage;
    }

    private void postWaterEvent(String message_id, String commendCount, String commentCount) {
        // No event is posted when both counts are empty.
        if (!TextUtils.isEmpty(commendCount) || !TextUtils.isEmpty(commentCount)) {
            EventBus.getDefault().post(new WaterInfoEvent(BroadcastActions.waterfallInfoAction, message_id, 0, commendCount, commentCount));
        }
    }
}
