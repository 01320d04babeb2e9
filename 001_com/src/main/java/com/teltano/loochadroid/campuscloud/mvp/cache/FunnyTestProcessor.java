/*
 * Caches the "funny test" list in the _funny_test table and applies the test-answer flow.
 * countNewMessages fetches a page in either direction based on the SyncTimeStore range for that
 * table and passes it to enqueueQuery, which writes rows through insertOrUpdate. hasEntity and
 * isEntityDeleted, despite their names, move the stored _comment_count of an existing row up or
 * down by one and notify observers. sendMessage posts an answer, caches the returned conclusion as
 * a message and merges its shared text through FunnyTestPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FunnyTestPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunnyTestProcessor extends NewBaseProcessor<SpaceMessage> implements SpaceMessageCloudProcessor {
    /**
     * Pages here are twice the base processor's default size.
     */
    private static final int pageLimit = defaultLimit * 2;

    @Override
    public String getTableName() {
        return "_funny_test";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.funnyTestQueryUri, null);
        return true;
    }

    @Override
    public void insertOrUpdate(SpaceMessage entity, SQLiteDatabase db) throws Exception {
        // Messages without content are skipped, so only entries that can fill a CacheFunnyTest row
        // are stored.
        if (entity.content != null) {
            CacheFunnyTest cacheEntity = new CacheFunnyTest();
            ContentValues values = cacheEntity.fillContentValues(null, entity);
            DatabaseHelper2.upsert(db, getTableName(), values);
        }
    }

    @Override
    public void onLoaded(SpaceMessage message) {
        String id = message.getId();
        // Caches the loaded message only when it has an id and realtime info; other messages are
        // left as they are.
        if (!TextUtils.isEmpty(id) && message.realtimeInfo != null) {
            putEntity(message);
        }
    }

    /**
     * Adds one to the stored comment count when the row exists, then notifies. Returns false with
     * no write when the id is not cached.
     */
    @Override
    public boolean hasEntity(String messageId) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        if (exists2(messageId)) {
            db.execSQL("UPDATE " + getTableName() +
                            " SET " + "_comment_count" + " = " + "_comment_count + 1 " +
                            "WHERE _id =? "
                    , new Object[]{messageId});
            notifyDataChanged();
            result = true;
        }
        return result;
    }

    /**
     * Mirror of hasEntity: subtracts one from the stored comment count of an existing row, with no
     * lower bound in the SQL.
     */
    @Override
    public boolean isEntityDeleted(String messageId) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        if (exists2(messageId)) {
            db.execSQL("UPDATE " + getTableName() +
                            " SET " + "_comment_count" + " = " + "_comment_count - 1 " +
                            "WHERE _id =? "
                    , new Object[]{messageId});
            notifyDataChanged();
            result = true;
        }
        return result;
    }

    @Override
    public int countNewMessages(String userId) throws HttpRequestStatusException, HttpException, ConnectException {
        int type = ConvertUtil.stringToInt(userId);
        String before = null;
        String after = null;
        SyncTimeStore instance = SyncTimeStore.getInstance();
        Pair<String, String> timeRange = instance.getTimeRange("_funny_test");
        // Type 0 pages backwards from the stored older bound; any other value asks for entries
        // newer than the stored newer bound.
        if (type == 0) {
            before = timeRange.first;
        } else {
            after = timeRange.second;
        }
        // With no stored bound in the chosen direction, the request starts over from before="1".
        if (TextUtils.isEmpty(before) && TextUtils.isEmpty(after)) {
            before = "1";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseSpace data = queryFromCloud(map,
                UrlConstant.tests, before, after, pageLimit, ServerResponseSpace.class);
        int ret = 0;
        if (data != null && data.myspace != null) {
            //stored in cache database , after data loaded
            String where = "1=1";
            // Every row in the table is in scope for this page ("1=1"), and the type decides how
            // the time range is updated.
            enqueueQuery(data.myspace, "_funny_test", type, instance, where, SpaceMessageCloudProcessor.class);
            ret = data.myspace.getList().size();
        }
        return ret;
    }

    @Override
    public void sendMessage(String entityId, String spaceMsgId, String answer, String userId)
            throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // The test id travels in the map while the chosen answer is sent as a param.
        map.put("test_id", spaceMsgId);
        List<ParamEntity> params = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("answer");
        paramEntity.setContenBody(answer);
        params.add(paramEntity);
        ServerResponseSpace data = queryFromCloud(map,
                UrlConstant.testConclusion, params, ServerResponseSpace.class);
        if (data != null && data.spacemessage != null) {
            Content content = data.spacemessage.content;
            // A fresh message is built from the caller's ids, not from the server's message, so
            // the cached row keeps entityId as its key and userId as its owner.
            SpaceMessage testMessage = new SpaceMessage();
            testMessage.setId(entityId);
            testMessage.content = content;
            testMessage.owner = userId;
            putEntity(testMessage);
            // The cache bean is filled from that same message so the presenter merges the text
            // that was just stored.
            CacheFunnyTest cacheFunnyTest = new CacheFunnyTest();
            cacheFunnyTest.parserElement(testMessage);
            FunnyTestPresenter.mergeSharedText(cacheFunnyTest);
        }
    }
}
