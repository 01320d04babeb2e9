/*
 * Keeps the local "_circle_notice" table in step with the signed-in user's community notices on
 * the server, and raises notifications for notices made by other users. A throttled sync runs a
 * NoticeSyncTask on the background executor. The task pages through getNotices, hands each page to
 * saveEntities, and on completion tells noticeUri observers to refresh. saveNotice upserts unread
 * notices and deletes read ones. saveNotices posts changes to the server and then marks the given
 * rows read locally. countNotices fetches one page from a stored or fixed position and queues it
 * for saving under the same sync key the task uses.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.cache.CircleNoticeEntry;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CommunityNotice;
import com.teltano.loochadroid.model.server.CommunityNotices;
import com.teltano.loochadroid.model.server.CommunityResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.DbRoundRobinTask;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityNoticeProcessor extends NewBaseProcessor implements CommunityNoticeApi<CommunityNotice> {

    /**
     * The class is static, so every callback reaches the live processor through ProcessorFactory
     * under the CommunityNoticeApi key instead of through an outer instance.
     */
    private static class NoticeSyncTask  extends DbRoundRobinTask {
        private NoticeSyncTask() {
            setPriority2(-2);
        }

        @Override public String getSyncTimeName() {
            // countNotices builds this same key, so the background sync and the count share one
            // stored sync position. Each user id gets its own position.
            return "_community_notices_" + LoochaCookie.getLoochaUserId();
        }

        @Override public QueryCollection fetchPage(String after, String before, int index) throws Exception {
            return fetchPlayers( after,  before,  index);
        }

        public CommunityNotices fetchPlayers(String after, String before, int index) throws Exception {
            // The lookup goes through the interface, so the request is whatever getNotices on the
            // registered processor builds.
            return ProcessorFactory.getProcessor(CommunityNoticeApi.class).getNotices(after, before, index);
        }

        /**
         * The cast holds only while the factory returns a CommunityNoticeApi that is a
         * CommunityNoticeProcessor. Anything else fails here with ClassCastException.
         */
        @Override public void saveRows(SQLiteDatabase db, List list) throws Exception {
            ((CommunityNoticeProcessor)ProcessorFactory.getProcessor(CommunityNoticeApi.class)).saveEntities(list,db);
        }

        /**
         * Observers of noticeUri refresh once after the whole sync rather than once per page.
         */
        @Override public void onSyncComplete() throws Exception {
            ((CommunityNoticeProcessor)ProcessorFactory.getProcessor(CommunityNoticeApi.class)).notifyDataChanged();
            ((CommunityNoticeProcessor)ProcessorFactory.getProcessor(CommunityNoticeApi.class)).notifyNewNotice(null);
        }

        public boolean isAutoSync() {
            return true;
        }

        @Override public String getSaveTag() {
            return "_circle_notice";
        }

        public String getDataTable() {
            return "_circle_notice";
        }
    }

    @Override
    public void insertOrUpdate(ServerEntity entity, SQLiteDatabase db) throws Exception {
        // A ServerEntity that is not a CommunityNotice throws ClassCastException before anything
        // is written.
        saveNotice( (CommunityNotice) entity,db);
    }

    @Override
    public void onLoaded(Object notice) {
        notifyNewNotice((CommunityNotice) notice);
    }

    @Override
    public void onLoaded(CommunityNotice notice) {
        notifyNewNotice(notice);
    }

    @Override
    public boolean hasEntity(String noticeId) {
        // hasEntity and isEntityDeleted are exact complements. A notice absent from the table
        // counts as deleted, even if it was never stored.
        return exists2(noticeId);
    }

    @Override
    public boolean isEntityDeleted(String noticeId) {
        return !exists2(noticeId);
    }

    @Override
    public ServerEntity loadEntityById(String content) {
        return parseNotice(content);
    }

    @Override
    public Object fromJson(String content) {
        return parseNotice(content);
    }

    @Override
    public String getTableName() {
        return "_circle_notice";
    }


    /**
     * This field is null until the first throttled sync, and it is set back to null by onRefresh.
     */
    private NoticeSyncTask syncJob;


    /**
     * Returns null when parsing fails or yields nothing. Exceptions are logged and never rethrown,
     * and only a non-null result is saved (putEntity).
     */
    public synchronized CommunityNotice parseNotice(String content) {
        CommunityNotice circleNotice = null;
        try {
            // A malformed body throws into the catch below, so callers get null instead of an
            // exception.
            circleNotice = JsonUtil.getObject(content, CommunityNotice.class);
            LogUtil.log("circleNotice:", content + "");
            if (circleNotice != null) {
                putEntity((ServerEntity) circleNotice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circleNotice;
    }

    public void notifyNewNotice(CommunityNotice notice) {
        // notices caused by the current user raise no notification
        if (notice == null || notice.vid == null || notice.vid.equals(LoochaCookie.getLoochaUserId()))
            return;
        NotifyManager.getInstance().postNotification(NotifyManager.ID_CIRCLE_NOTICE);
    }

    /**
     * One task instance is reused across calls until onRefresh clears it. The next call after a
     * reset builds a fresh task.
     */
    @Override protected void onThrottled(int delayed) {
        Log.d("DataSync", "sync pm - syncJob: " + delayed);
        // The task is created lazily. The same instance is submitted again on later throttled
        // calls until onRefresh clears the field.
        if (syncJob == null)
            syncJob = new NoticeSyncTask();
        BackgroundExecutor.getInstance().execute(syncJob);
    }

    @Override public void onRefresh() {
        syncJob = null;
    }

    /**
     * Observers of both the unread count and the notice list watch noticeUri and are told to
     * refresh. The return value is always false.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeUri, null);
        return false;
    }

    public void saveNotice(CommunityNotice notice, SQLiteDatabase db) throws Exception {
        String[] selectionArgs = new String[]{
                notice.getId()
        };
        // The row key is the notice id, so the upsert and the delete both touch at most the rows
        // with that _id.
        String selection = BaseColumns._ID + "=?";
        // read notices are removed from the local table
        if (!TextUtils.equals(notice.read, String.valueOf(true))) {
            // buildNoticeValues also queues a notification as a side effect. Only unread notices
            // can trigger it, because the delete branch never calls it.
            DatabaseHelper2.upsert(db, getTableName(), buildNoticeValues(notice), selection, selectionArgs);
        } else {
            db.delete(getTableName(), selection, selectionArgs);
        }
    }

    protected ContentValues buildNoticeValues(CommunityNotice notice) {
        ContentValues values = new ContentValues();
        // The same entry object that does the conversion is the one later handed to
        // addNotification.
        CircleNoticeEntry circleNotice = new CircleNoticeEntry();
         values = circleNotice.toContentValues(values, notice);
        // This uses the same rule as notifyNewNotice. A missing vid, or the current user's own id,
        // queues nothing.
        if (notice.vid != null && !notice.vid.equals(LoochaCookie.getLoochaUserId())) {
            NotifyManager.getInstance().addNotification(circleNotice);
        }
        return values;
    }

    @Override
    public CommunityNotices getNotices(String after, String before, int index) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());

        List<ParamSendEntity> paramSendEntityList = new ArrayList<ParamSendEntity>();
        // "before" and "after" are each sent only when non-empty. "limit" is always sent, so a
        // call with both empty asks for the first PAGE_LIMIT notices.
        if (!TextUtils.isEmpty(before)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("before");
            paramSendEntity.setContenBody(before);
            paramSendEntityList.add(paramSendEntity);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("after");
            paramSendEntity.setContenBody(after);
            paramSendEntityList.add(paramSendEntity);
        }
        ParamSendEntity limitParamSendEntity = new ParamSendEntity();
        limitParamSendEntity.setParaName("limit");
        limitParamSendEntity.setContenBody(String.valueOf(PAGE_LIMIT));
        paramSendEntityList.add(limitParamSendEntity);

        CommunityResponse response = queryFromCloud(header, CommunityUrl.noticeGet, paramSendEntityList, CommunityResponse.class);
        // A null response gives null, not an empty collection.
        return response != null ? response.cnotices : null;
    }


    @Override
    public int countNotices(String verify) throws HttpRequestStatusException, HttpException, ConnectException {
        int count = 0;
        // Code 0 always fetches from "1". Any other code reads the stored "before" value, which is
        // the second element of the sync times.
        int verifyCode = ConvertUtil.stringToInt(verify);
        String SAVE_TAG = "_community_notices_" + LoochaCookie.getLoochaUserId();
        String[] param = SyncTimeProcessor.getInstance().getSyncTimes(SAVE_TAG);
        String after = null;
        String before = null;
        if (verifyCode == 0) {
            after = "1";
        } else {
            before = param[1];
        }

        // For code 1 with no stored "before" value, the method returns 0 without any network call.
        if (verifyCode == 1 && TextUtils.isEmpty(before))
            return 0;

        // Any code other than 0 or 1 with an empty stored "before" falls back to the start. For
        // example, verify "2" with an empty value gives after = "1".
        if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before))
            after = "1";

        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());

        List<ParamSendEntity> paramSendEntityList = new ArrayList<ParamSendEntity>();
        if (!TextUtils.isEmpty(before)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("before");
            paramSendEntity.setContenBody(before);
            paramSendEntityList.add(paramSendEntity);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("after");
            paramSendEntity.setContenBody(after);
            paramSendEntityList.add(paramSendEntity);
        }
        ParamSendEntity limitParamSendEntity = new ParamSendEntity();
        limitParamSendEntity.setParaName("limit");
        limitParamSendEntity.setContenBody(String.valueOf(PAGE_LIMIT));
        paramSendEntityList.add(limitParamSendEntity);

        CommunityResponse response = queryFromCloud(header, CommunityUrl.noticeGet, paramSendEntityList, CommunityResponse.class);

        if (response!=null && response.cnotices!=null && !response.cnotices.getList().isEmpty()) {
            // The page is queued under the sync task's key, so saving it also moves the shared
            // sync position. The count returned is this page's size, not a server total.
            enqueueQueryFlagged(response.cnotices,SAVE_TAG, 0, SyncTimeProcessor.getInstance(), "1=1", CommunityNoticeApi.class, true);
            count = response.cnotices.getList().size();
        }

        return count;
    }

    @Override
    public void saveNotices(CommunityNotices param) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        // If the post throws, the local update below is skipped and the rows keep their current
        // read state.
        postToCloud(header, CommunityUrl.noticeUpdate, param);
        this.markNoticesRead(param.notices);
    }

    @Override
    public void removeNotice(final String noticeId) {
        // A null or empty id is ignored, and no background work is started.
        if (TextUtils.isEmpty(noticeId))
            return;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The delete and the observer notification run on the background runner, after
                // this method has already returned.
                SQLiteDatabase mDbWrite = DatabaseHelper2.getInstance().getWritableDatabase();
                mDbWrite.delete(getTableName(), "_id = ?", new String[]{noticeId});
                notifyDataChanged();
            }
        });

    }


    /**
     * Each notice gets its own update, and ids not in the table match no row. Rows stay in the
     * table marked "_read" = "true", whereas saveNotice deletes read notices. Observers are told
     * once, after the loop.
     */
    private void markNoticesRead(List<CommunityNotice> notices) {
        SQLiteDatabase mDbWrite = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_read", String.valueOf(true));
        for (CommunityNotice notice : notices) {
            mDbWrite.update(getTableName(), values, "_id = ?", new String[]{notice.getId()});
        }
        notifyDataChanged();
    }

}
