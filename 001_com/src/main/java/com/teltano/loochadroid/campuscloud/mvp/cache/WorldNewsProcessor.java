/*
 * Fetches world-news speak messages per small classify from the server and caches them in the
 * local _world_news table. sendSpeak builds paging parameters either for the newest page or from
 * the lowest cached _msg_id of the classify, then queries the server. It saves the returned
 * classify on the database thread. It then stamps each returned speak with its classify id and
 * passes the speaks to enqueueQueryFlagged under a sync tag kept per classify. The hotOnly flag
 * set by the last sendSpeak call decides which content URI notifyDataChanged signals, so fetch and
 * notification share that state.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakService;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.SpeakMsgResponse;
import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorldNewsProcessor extends NewBaseProcessor<SpeakMessage> implements SpeakService<SpeakMessage> {

    /**
     * Sent as the v body field on every sendSpeak request.
     */
    private static final String API_VERSION = String.valueOf(10);
    /**
     * Set at the start of each sendSpeak and read both there and by notifyDataChanged. It is not
     * reset afterwards, so a later notification follows whichever fetch ran last.
     */
    private boolean hotOnly;

    @Override
    public String getTableName() {
        return "_world_news";
    }

    /**
     * Signals either the hot URI or the plain URI, depending on the last fetch; cacheSpeak below
     * signals both. Returns false in every case.
     */
    @Override
    public boolean notifyDataChanged() {
        if (hotOnly) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_HOT_WORLD_NEWS, null);
        } else
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_WORLD_NEWS, null);
        return false;
    }

    /**
     * Builds ContentValues for the message through a fresh CacheSpeakMessage and hands them to
     * DatabaseHelper2.upsert on the caller's database.
     */
    @Override
    public void insertOrUpdate(SpeakMessage message, SQLiteDatabase database) throws Exception {
        CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
        ContentValues contentValues = cacheSpeakMessage.fillContentValues(null, message);
        DatabaseHelper2.upsert(database, getTableName(), contentValues);
    }

    /**
     * afterMessageId acts as the classify id here. It is sent as classifyId, forms the sync tag,
     * and selects the cached rows used for paging.
     */
    @Override
    public void sendSpeak(String currentMessageId, String afterMessageId, boolean hot) throws ConnectException, HttpException, HttpRequestStatusException {
        this.hotOnly = hot;
        String beforeId = null;
        String afterId = null;
        String from;
        String to;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("classifyId", afterMessageId);
        // The tag keys both the SyncTimeStore entry and the enqueue, so each classify keeps its
        // own sync points. For example, classify "12" gives "_world_news_12".
        final String tag = "_world_news_" + afterMessageId;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        Pair<String, String> syncTimes = syncTimeStore.getAfterAndBefore(tag);

        // A current id of "0" asks for the first page from "1" toward "top". Any other value pages
        // "down" from the lowest cached _msg_id of this classify, or from "-1" when none is
        // cached, and before the stored "before" point.
        if (TextUtils.equals(currentMessageId, "0")) {
            to = "top";
            from = "1";
        } else {
            to = "down";
            from = queryEdgeMessageId(afterMessageId, false);
            afterId = syncTimes.second;
        }

        // Each optional body field is added only when its value is non-empty, so a missing stored
        // point just drops that parameter.
        List<ParamEntity> entityList = new ArrayList<>();
        if (!TextUtils.isEmpty(beforeId)) {
            ParamSendEntity before = new ParamSendEntity();
            before.setParaName("after");
            before.setContenBody(beforeId);
            entityList.add(before);
        }
        if (!TextUtils.isEmpty(afterId)) {
            ParamSendEntity after = new ParamSendEntity();
            after.setParaName("before");
            after.setContenBody(afterId);
            entityList.add(after);
        }
        if (!TextUtils.isEmpty(from)) {
            ParamEntity fromEntity = new ParamSendEntity();
            fromEntity.setParaName("from");
            fromEntity.setContenBody(from);
            entityList.add(fromEntity);
        }
        if (!TextUtils.isEmpty(to)) {
            ParamEntity toEntity = new ParamSendEntity();
            toEntity.setParaName("to");
            toEntity.setContenBody(to);
            entityList.add(toEntity);
        }
        // The hot field is sent only for hot fetches, while v and mode are sent on every request.
        if (hotOnly) {
            ParamSendEntity hot1 = new ParamSendEntity();
            hot1.setParaName("hot");
            hot1.setContenBody(String.valueOf(1));
            entityList.add(hot1);
        }
        ParamSendEntity version = new ParamSendEntity();
        version.setParaName("v");
        version.setContenBody(API_VERSION);
        entityList.add(version);

        ParamSendEntity mode = new ParamSendEntity();
        mode.setParaName("mode");
        mode.setContenBody("1");
        entityList.add(mode);

        // A null response or a missing classifyInfo ends the call without touching the table or
        // the sync state.
        SpeakMsgResponse response = queryFromCloud(params, ApiUrlConstants.studentSayByClassify, entityList, SpeakMsgResponse.class);
        if (response != null) {
            final ClassifyInfo classifyInfo = response.classifyInfo;
            if (classifyInfo != null) {
                // Saves the classify record and notifies its listeners on the database thread,
                // away from this request thread. Errors there are only printed and do not stop the
                // speak handling below.
                runOnDbThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProcessorFactory.getProcessor(SmallClassifyService.class).saveSmallClassify(classifyInfo.classify, DatabaseHelper2.getInstance().getWritableDatabase());
                            ProcessorFactory.getProcessor(SmallClassifyService.class).notifyDataChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (classifyInfo.speaks != null) {
                    // Stamps every speak with the numeric classify id, the same value the where
                    // clause below filters on.
                    for (SpeakMessage message : classifyInfo.speaks) {
                        message.setClassifyId(ConvertUtil.stringToLong(classifyInfo.classify.getId()));
                    }
                    // Adapts classifyInfo to the CollectionBase form that enqueueQueryFlagged
                    // takes. Missing after or before values become empty strings.
                    final CollectionBase collectionBase = new CollectionBase<SpeakMessage>() {
                        @Override
                        public List<SpeakMessage> getList() {
                            return classifyInfo.speaks;
                        }

                        @Override
                        public String getAfter() {
                            return classifyInfo.after == null ? "" : String.valueOf(classifyInfo.after);
                        }

                        @Override
                        public String getBefore() {
                            return classifyInfo.before == null ? "" : String.valueOf(classifyInfo.before);
                        }

                        @Override
                        public String getAll() {
                            return String.valueOf(classifyInfo.all);
                        }
                    };
                    // Limits the enqueued work to rows of this classify. For example, classify
                    // "12" gives "_small_classify_id = 12".
                    String where = "_small_classify_id = " + ConvertUtil.stringToLong(classifyInfo.classify.getId());
                    // currentMessageId is passed as an int, together with a flag that is true only
                    // for the "0" first-page request.
                    enqueueQueryFlagged(collectionBase, tag, ConvertUtil.stringToInt(currentMessageId), syncTimeStore, where, SpeakService.class, TextUtils.equals(currentMessageId, "0"));
                }
            }
        }

    }


    /**
     * Updates one cached speak by its id. It then signals both the hot and the plain URIs, so
     * observers of either list are told whatever hotOnly holds.
     */
    @Override
    public void cacheSpeak(CacheSpeakMessage speak) {
        updateElement(speak, speak.id);
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_HOT_WORLD_NEWS, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_WORLD_NEWS, null);
    }


    /**
     * Returns the smallest _msg_id (themeOnly false) or the largest (themeOnly true) among
     * template-0 rows of the given classify, or "-1" when there are none. The id is read as an int
     * and returned as its decimal string.
     */
    public String queryEdgeMessageId(String edgeSpeakId, boolean themeOnly) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        String edgeId = String.valueOf(-1);
        // Limit 1 with the chosen sort order picks the edge row. For example, cached ids 30, 25
        // and 27 give "25" when ascending and "30" when descending.
        cursor = db.query(getTableName(), new String[]{"_msg_id"}, "_small_classify_id =? AND _template = ?", new String[]{edgeSpeakId, "0"}, null, null, "_msg_id" + (themeOnly ? " DESC" : " ASC "), String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                edgeId = String.valueOf(cursor.getInt(0));
            }
            cursor.close();
        }
        return edgeId;
    }
}
