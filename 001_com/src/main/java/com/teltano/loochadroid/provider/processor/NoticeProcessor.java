/*
 * Keeps the local _notices table in step with the server's notice feed and turns raw notices into
 * rows for display. Notices come in two ways: pushed JSON goes through parsePushNotice, which
 * queues one save or delete, and pulled pages come from syncNoticesFromCloud, which builds type,
 * before/after and limit parameters from SyncTimeStore and hands the response to NoticeSyncTask to
 * clear, save and record the new range in one transaction. saveEntity first runs buildCacheNotice,
 * which picks a title, message id and object type for each notice type or drops the notice, then
 * replaces the row and enables MessageNoticeManager types. After writes, refreshLatestNotice
 * passes the newest row to ChatRoomCacheProcessor and notifyChanged alerts content observers. Read
 * marking posts to the server first and only on status "0" dispatches the local clear or mark-read
 * tasks.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GroupNotice;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.Notices;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampus;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.SystemNotice;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.TaskDispatcher;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Processor for Notice entities backed by the "_notices" table; most callers reach it through the
 * shared instance from getInstance rather than constructing it.
 */
public class NoticeProcessor extends EntityProcessor2<Notice> {

    /**
     * Lazily created shared processor; every nested task and alias in this class goes through
     * getInstance, so they all act on this one object.
     */
    private static NoticeProcessor instance;

    /**
     * Synchronized so two threads calling at once cannot create two processors; the instance comes
     * from AppFramework.createProcessor rather than a plain constructor.
     */
    public static synchronized NoticeProcessor getInstance() {
        if (instance == null) {
            instance = AppFramework.getInstance().createProcessor(Notice.class, NoticeProcessor.class);
        }
        return instance;
    }

    protected CacheNotice cachedNotice;
    /**
     * Wall-clock time of the last syncNotices call, whether or not that call started a sync;
     * guarded by the synchronized methods.
     */
    private long lastSyncTime;
    /**
     * One reusable SyncNoticesTask, built on first need and kept until resetSyncTask clears it.
     */
    private SyncNoticesTask syncTask;

    /**
     * Starts a background pull of the newest notices of type "0" unless another call came within
     * the last second. Durations in LoochaCookie are cleared before the task is queued on
     * ThreadPool.
     */
    public synchronized void syncNotices() {
        long time = System.currentTimeMillis();
        // Math.abs also lets a sync through when the clock has moved backwards by more than a
        // second.
        if (Math.abs(time - lastSyncTime) > 1000L) {
            Log.d("DataSync", "sync notice");
            LoochaCookie.clearDurations();
            if (syncTask == null)
                syncTask = new SyncNoticesTask();
            ThreadPool.getInstance().execute(syncTask);
        }
        // Updated even when the sync is skipped, so a burst keeps suppressing itself: calls at 0
        // ms (runs), 500 ms (skipped, stamp 500) and 1200 ms (700 ms after the stamp, skipped
        // again).
        lastSyncTime = time;
    }

    /**
     * Dropping the task makes the next syncNotices build a fresh SyncNoticesTask.
     */
    public synchronized void resetSyncTask() {
        syncTask = null;
    }

    /**
     * Tells the server to update the notices with the given ids by sending Notice objects that
     * carry only an id. An empty ids array still sends a request with an empty list.
     */
    public void updateNotices(String... ids) throws Exception {
        ArrayList<Notice> notices = new ArrayList<Notice>();
        for (String id : ids) {
            Notice notice = new Notice();
            notice.setId(id);
            notices.add(notice);
        }
        Notices objects = new Notices();
        objects.notices = (notices);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
        // Goes through the shared instance and maps the reply to BaseServerResponse; request
        // failures are thrown to the caller.
        getInstance().requestWithBodyAs(paramsMap, UrlConstant.updateNotice, objects, BaseServerResponse.class);
    }

    /**
     * Fetches one page of notices of the given type and queues it for storage, returning how many
     * notices the server sent. Mode "0" asks for notices after the stored range, mode "1" for
     * those before it; the database write happens later on the OldDatabaseHelper queue, so the
     * rows may not be saved yet when this returns.
     */
    public int syncNoticesFromCloud(String modeString, String typeString) throws HttpRequestStatusException, HttpException, ConnectException {
        int mode = ConvertUtil.stringToInt(modeString);
        // Each type keeps its own sync range under a separate key, e.g. type "2" uses "_notices2".
        String present = "_notices" + typeString;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        String[] range = syncTimeStore.getSyncTimes(present);
        String after = null;
        String before = null;
        // Mode 0 pulls newer items from the first stored bound; any other mode pulls older items
        // from the second.
        if (mode == 0) {
            after = range[0];
            // Type "3" always asks for everything after "1", ignoring its stored bound;
            // NoticeSyncTask then deletes and reloads all type-300 rows for it.
            if (TextUtils.equals("3", typeString)) {
                after = "1";
            }
        } else {
            before = range[1];
        }
        // Paging backwards with no stored lower bound has nothing to page from, so no request is
        // made and 0 is returned.
        if (mode == 1 && TextUtils.isEmpty(before)) {
            return 0;
        }
        // With neither bound known the request starts from "1". For example mode "0" on a fresh
        // store gives an empty first bound, so after becomes "1".
        if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before)) {
            after = "1";
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> mParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendType = new ParamSendEntity();
        paramSendType.setParaName("type");
        paramSendType.setContenBody(String.valueOf(typeString));
        mParams.add(paramSendType);
        if (!TextUtils.isEmpty(before)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("before");
            paramSendEntity.setContenBody(before);
            mParams.add(paramSendEntity);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("after");
            paramSendEntity.setContenBody(after);
            mParams.add(paramSendEntity);
        }

        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("limit");
        // Page size is the shared NewBaseProcessor.extendedLimit.
        paramSendEntity.setContenBody(String.valueOf(NewBaseProcessor.extendedLimit));
        mParams.add(paramSendEntity);

        ServerResponseCampus response = NewBaseProcessor.queryFromCloud(paramsMap, UrlConstant.notices, mParams, ServerResponseCampus.class);
        // A missing response or missing notices block counts as zero new notices and queues
        // nothing.
        if (response == null || response.notices == null) {
            return 0;
        }
        // The sync range is saved inside NoticeSyncTask in the same transaction as the rows, so a
        // failed write does not advance the stored range.
        OldDatabaseHelper.getInstance().execute(new NoticeSyncTask
                (response.notices, present, mode, syncTimeStore, typeString));
        // This is the count the server returned, not the number of rows actually stored after
        // buildCacheNotice filtering.
        return response.notices.getList().size();
    }

    /**
     * Hook run at the end of every NoticeSyncTask; does nothing here so subclasses can react to a
     * completed sync.
     */
    protected void onRefresh() {

    }

    /**
     * Background job behind syncNotices that pulls the newest type "0" notices once it runs.
     */
    private static class SyncNoticesTask extends ThreadPool.PriorityTask {

        public SyncNoticesTask() {
            // Queued with priority2 -1 on the ThreadPool.
            setPriority2(-1);
        }

        @Override
        public boolean requiresLogin() {
            return true;
        }

        @Override
        public boolean runRound() throws Exception {
            // Mode "0" and type "0": newer notices of the combined type. Any exception from the
            // request propagates out of runRound to the pool.
            NoticeProcessor.getInstance().syncNoticesFromCloud(String.valueOf(0), "0");
            return false;
        }

    }

    @Override
    protected Class<Notice> getEntityClass() {
        return Notice.class;
    }

    /**
     * JSON parsing and entity parsing both route to parsePushNotice, so every parse here also
     * queues a database write.
     */
    @Override
    public Notice fromJson(String body) {
        return parsePushNotice(body);
    }

    @Override
    public Notice parseEntity(String body) {
        return parsePushNotice(body);
    }

    /**
     * Parses a pushed notice, returns it straight away and, in the background, deletes its row
     * when disabled is "true" or saves it otherwise. Returns null if the JSON does not parse;
     * parse errors are printed, not thrown.
     */
    public Notice parsePushNotice(String body) {
        Notice notice = null;
        try {
            notice = JsonUtil.getObject(body, getEntityClass());
            if (notice != null) {
                // Marked before the task is queued, so the saved entity and the returned object
                // both carry the push flag.
                notice.setFromPush(true);
                final Notice pushedNotice = notice;
                // The write runs later on the OldDatabaseHelper queue, after this method has
                // returned the notice to the caller.
                DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {

                    @Override
                    public boolean runRound() throws Exception {
                        SQLiteDatabase db = null;
                        try {
                            db = OldDatabaseHelper.getInstance().getWritableDatabase();
                            db.beginTransaction();
                            // Only the exact string "true" counts as disabled; null or any other
                            // value saves the notice.
                            if (String.valueOf(true).equals(pushedNotice.getDisabled())) {
                                deleteEntity(pushedNotice, db);
                            } else {
                                saveEntity(pushedNotice, db);
                            }
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            // the transaction is already ended, so the finally block must not end it again
                            db = null;
                            // Runs after the commit so the latest-notice cache and observers see
                            // the new row; a failure here is caught and printed below without
                            // undoing the write.
                            refreshLatestNotice();
                            notifyChanged(pushedNotice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.endTransaction();
                            }
                        }
                        return false;
                    }
                };
                // Queued at priority 0.
                task.setPriority(0);
                OldDatabaseHelper.getInstance().execute(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when parsing failed or the JSON held no object; in that case no task is queued.
        return notice;
    }

    /**
     * Pushes the newest stored notice to ChatRoomCacheProcessor when a user is logged in; with an
     * empty table it pushes a placeholder of type "0" with disabled set, so the cache still
     * receives a value.
     */
    public void refreshLatestNotice() {
        if (LoochaCookie.isLoggedIn()) {
            CacheNotice notice = queryLatestNotice();
            if (notice == null) {
                notice = new CacheNotice();
                notice.setType(String.valueOf(0));
                notice.disabled = true;
            }
            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).setLatestNotice(notice);
        }
    }

    /**
     * Reads the single row with the highest _time, or returns null when the table is empty or the
     * query gives no cursor.
     */
    protected CacheNotice queryLatestNotice() {
        CacheNotice notice = null;
        // Limit "1" with "_time DESC" keeps only the newest row; null columns select all of them
        // for fromCursor.
        Cursor cursor = OldDatabaseHelper.getInstance().getReadableDatabase().query("_notices", null, null, null, null, null, "_time DESC", String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                notice = new CacheNotice();
                notice.fromCursor(cursor);
            }
            cursor.close();
        }
        return notice;
    }

    /**
     * Marks notices read on the server up to the time of the newest local notice. With no local
     * notices nothing is sent. When clear is true and the server answers status "0", all local
     * notices are deleted afterwards.
     */
    public void markNoticesRead(boolean clear) throws ConnectException, HttpException, HttpRequestStatusException {
        CacheNotice notice = queryLatestNotice();
        if (notice != null) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
            List<ParamEntity> mParams = new ArrayList<ParamEntity>();
            ParamEntity paramSendEntity = new ParamSendEntity();
            // The newest local _time is the cut-off the server uses, so notices newer than the
            // last sync are not covered.
            paramSendEntity.setContenBody(notice.getTime());
            paramSendEntity.setParaName("time");
            mParams.add(paramSendEntity);
            ServerResponse response = NewBaseProcessor.postToCloud(paramsMap, UrlConstant.readNotice, null, mParams, ServerResponse.class);
            // Local deletion waits for server success; a failed or non-"0" reply leaves the table
            // as is.
            if (clear && response != null && TextUtils.equals(response.getStatus(), "0")) {
                TaskDispatcher.dispatch(new ClearAllOnResetTask());
            }
        }
    }

    /**
     * Asks the server to mark every notice of one type read and, on status "0", updates the local
     * table to match. Type 3 acts on type-300 rows, type 2 on types 10 to 50, type 0 on the
     * general rows; any other type gets no local change.
     */
    public void markNoticesReadByType(int type, boolean clear) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        List<ParamEntity> mParams = new ArrayList<ParamEntity>();
        paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("type");
        paramSendEntity.setContenBody(String.valueOf(type));
        mParams.add(paramSendEntity);
        ServerResponse response = NewBaseProcessor.postToCloud(paramsMap, UrlConstant.readAllNotices, mParams, ServerResponse.class);
        if (response != null && TextUtils.equals(response.getStatus(), "0")) {
            // clear chooses between deleting and only resetting _unread_flag inside each
            // dispatched task.
            if (type == 3) {
                TaskDispatcher.dispatch(new ClearSightNoticesTask(clear));
            } else if (type == 2) {
                TaskDispatcher.dispatch(new ClearGroupNoticesTask(clear));
            } else if (type == 0) {
                TaskDispatcher.dispatch(new ClearAllTask(clear));
            }
        }
    }

    /**
     * Turns a Notice into a row and replaces any row with the same _id, then enables
     * MessageNoticeManager types for what was stored. Notices that buildCacheNotice drops are not
     * written.
     */
    @Override
    public void saveEntity(Notice entity, SQLiteDatabase db) throws Exception {
        CacheNotice cacheNotice = new CacheNotice(entity);
        // Fills title, message, message id and group fields by type; may return null to skip the
        // notice.
        cacheNotice = buildCacheNotice(entity, cacheNotice, db);
        // Skips notices that buildCacheNotice dropped and those whose getBaseType returns 400.
        if ((cacheNotice == null)||(cacheNotice.getBaseType() == 400)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("_id", cacheNotice.getId());
        cv.put("_user_id", cacheNotice.getUser_id());
        cv.put("_user_name", cacheNotice.getUser_name());
        cv.put("_user_avatar", cacheNotice.getAvatar());
        cv.put("_enterprise_id", cacheNotice.getEnterprise_id());
        cv.put("_time", cacheNotice.getTime());
        cv.put("_type", cacheNotice.getType());
        cv.put("_title", cacheNotice.title);
        cv.put("_message", cacheNotice.message);
        cv.put("_messageid", cacheNotice.messageId);
        cv.put("_message_obj_type", cacheNotice.messageObjType);
        // Stored as 0 only when getRead is the string "true"; null or any other value makes the
        // row unread (1).
        cv.put("_unread_flag", String.valueOf(true).equals(cacheNotice.getRead()) ? 0 : 1);
        cv.put("_object_json", cacheNotice.getObject_data());
        cv.put("_commendation_count", cacheNotice.praiseCount);
        cv.put("_comment_count", cacheNotice.commentCount);
        cv.put("_share_count", cacheNotice.shareCount);
        cv.put("_group_id", cacheNotice.groupId);
        cv.put("_group_name", cacheNotice.groupName);
        cv.put("_group_old_name", cacheNotice.groupOldName);
        cv.put("_group_logo", cacheNotice.groupLogo);
        cv.put("_owner_pic", cacheNotice.owner_pic);
        cv.put("_other_pic", cacheNotice.other_pic);
        // Existence is checked before replace because replace cannot tell an insert from an
        // overwrite.
        boolean noticeExist = false;
        Cursor cursor = db.query("_notices", null, "_id=?", new String[]{cacheNotice.getId()}, null, null, null);
        if (cursor != null) {
            noticeExist = cursor.getCount() > 0;
            cursor.close();
        }
        // replace deletes a conflicting row and inserts the new one; it returns -1 on failure,
        // which skips every enableType call below.
        long result = db.replace("_notices", null, cv);
        if (result != -1 && !noticeExist) {
            // Type 2 is enabled only when the id was not already stored, so re-saving a known
            // notice does not raise it again.
            MessageNoticeManager.getInstance().enableType(2);
        }
        // Compared as text, so only a type stored as exactly "300" matches.
        if (result != -1 && TextUtils.equals(cacheNotice.getType(), String.valueOf(300))) {
            MessageNoticeManager.getInstance().enableType(18);
        }
        // For example a new type "12" notice enables both type 2 (new row) and type 3 (group
        // range). Unknown types were rewritten to "-1" by buildCacheNotice and fall outside this
        // range.
        if (result != -1 && 10 <= ConvertUtil.stringToInt(cacheNotice.getType()) && ConvertUtil.stringToInt(cacheNotice.getType()) <= 50) {
            MessageNoticeManager.getInstance().enableType(3);
        }
    }

    /**
     * Fills the display fields of cacheNotice according to its numeric type and returns it, or
     * returns null to keep the notice out of the table. Null comes back for type 5, 21 and 107,
     * for 119 without a base, and when the type or a count fails to parse as a number. Casts of
     * getBase follow the type, so a base of another class throws ClassCastException to the caller.
     */
    protected CacheNotice buildCacheNotice(Notice entity, CacheNotice cacheNotice, SQLiteDatabase db) {
        try {
            String title = null;
            // A null or non-numeric type throws NumberFormatException, caught at the end, making
            // the whole notice null.
            int type = Integer.parseInt(cacheNotice.getType());
            SpaceRealtimeInfo realtimeInfo = null;
            switch (type) {
                // Type 5 is never stored: it only builds a summary message and raises a system
                // notification.
                case 5: {
                    SystemNotice systemNotice = (SystemNotice) entity.getBase();
                    // appendCount gives the first positive count its own string; any later
                    // positive count switches to str_system_notice_all. With notice_sum 2,
                    // relation_sum 0 and pm_sum 3 the result is the "all" string.
                    String notice = appendCount(null, ConvertUtil.stringToInt(systemNotice.notice_sum), R.string.str_system_notice_notices);
                    notice = appendCount(notice, ConvertUtil.stringToInt(systemNotice.relation_sum), R.string.str_system_notice_relations);
                    notice = appendCount(notice, ConvertUtil.stringToInt(systemNotice.pm_sum), R.string.str_system_notice_pms);
                    // Formatted before the null check, so the value is only used when at least one
                    // count was positive.
                    String message = getString(R.string.str_system_notice,notice);
                    if(!CommonTextUtils.areAllEmpty(systemNotice.message)){
                        message = systemNotice.message+", "+message;
                    }
                    // All three counts zero means nothing to report: no notification and no row.
                    if (notice == null) {
                        return null;
                    }
                    systemNotice.message = message;
                    showNotification(systemNotice);
                    return null;
                }
                // Each type-0 notice gets a random message id, so queryNotices never groups two of
                // them into one line.
                case 0: {
                    MessageNotice mNotice = (MessageNotice) cacheNotice.getBase();
                    title = mNotice.title;
                    // Object type 1 is the same default used when other types carry no objType.
                    setMessage(cacheNotice, mNotice.message, UUID.randomUUID().toString(), 1);
                    break;
                }
                // Comment-style space notices; the title depends on the pair of space_type and
                // message_type, checked in this order, with notice_comment as fallback.
                case 1:
                case 112:
                case 127:
                case 128: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    int spaceType = ConvertUtil.stringToInt(spaceNotice.space_type);
                    int messageType = ConvertUtil.stringToInt(spaceNotice.message_type);
                    // The space_type and message_type checks run before the message-type-only
                    // ones, so space 0 with message type 12 gets notice_leave_message even when
                    // other rules could match.
                    if (5 == spaceType && 2004 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_group_message_comment);
                    } else if (0 == spaceType && 1000 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_signature_comment);
                    } else if (0 == spaceType && 12 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_leave_message);
                    } else if (1603 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_photo_comment);
                    } else if (204 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_leave_message_reply);
                    } else if (18 == messageType ||
                            17 == messageType ||
                            15 == messageType) {
                        title = LoochaApplication.getInstance().getString(R.string.notice_theme_comment);
                    } else {
                        title = LoochaApplication.getInstance().getString(R.string.notice_comment);
                    }
                    // An empty objType defaults to 1; a non-empty one is converted with
                    // ConvertUtil.stringToInt.
                    int messageObjType = !TextUtils.isEmpty(spaceNotice.objType) ? ConvertUtil.stringToInt(spaceNotice.objType) : 1;
                    realtimeInfo = spaceNotice.realtimeInfo;
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                // Reply-style space notices: 2 and 129 share one title rule, 120 another, and 113
                // the rest.
                case 2:
                case 120:
                case 113:
                case 129: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    // Topic reply title is used only when both floor and title are present;
                    // otherwise the plain reply title.
                    if (type == 2 || type == 129) {
                        if (!TextUtils.isEmpty(spaceNotice.floor) && !TextUtils.isEmpty(spaceNotice.title)) {
                            title = LoochaApplication.getInstance().getString(R.string.notice_topic_comment_reply, spaceNotice.floor, spaceNotice.title);
                        } else {
                            title = LoochaApplication.getInstance().getString(R.string.notice_comment_reply);
                        }
                    } else if (type == 120) {
                        if (!TextUtils.isEmpty(spaceNotice.boll_credit)) {
                            title = LoochaApplication.getInstance().getString(R.string.notice_space_message_as_hot, spaceNotice.boll_credit);
                        } else {
                            title = LoochaApplication.getInstance().getString(R.string.notice_space_message_as_hot_no_credit);
                        }
                    } else {
                        // Type 113 picks notice_leave_message_reply_ower when the space owner is
                        // the logged-in user, else notice_leave_message_reply.
                        if (spaceNotice.space_owner_id.equals(LoochaCookie.getLoochaUserId()))
                            title = LoochaApplication.getInstance().getString(R.string.notice_leave_message_reply_ower);
                        else
                            title = LoochaApplication.getInstance().getString(R.string.notice_leave_message_reply);
                    }
                    int messageObjType = !TextUtils.isEmpty(spaceNotice.objType) ? ConvertUtil.stringToInt(spaceNotice.objType) : 1;
                    realtimeInfo = spaceNotice.realtimeInfo;
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                // Info notices use the reply title and default objType 1 like the space cases.
                case 3: {
                    InfoNotice infoNotice = (InfoNotice) cacheNotice.getBase();
                    String message = infoNotice.message;
                    String messageId = infoNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.notice_comment_reply);
                    int messageObjType = !TextUtils.isEmpty(infoNotice.objType) ? ConvertUtil.stringToInt(infoNotice.objType) : 1;
                    realtimeInfo = infoNotice.realtimeInfo;
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                case 4:
                case 118: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.notice_comment_at);
                    int messageObjType = !TextUtils.isEmpty(spaceNotice.objType) ? ConvertUtil.stringToInt(spaceNotice.objType) : 1;
                    realtimeInfo = spaceNotice.realtimeInfo;
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                case 10: {
                    // Group cases 10 to 23 first copy group id, names, logo, message and verify
                    // into the row through setGroupInfo, so titles below can read
                    // cacheNotice.groupName.
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_quit, cacheNotice.groupName);
                    break;
                }
                case 11: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_request_join, cacheNotice.groupName);
                    break;
                }
                case 12: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    // The friend nickname is preferred; the notice's user name is used when no
                    // nickname is found.
                    String userName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(cacheNotice.getUser_id());
                    if (TextUtils.isEmpty(userName)) {
                        userName = cacheNotice.getUser_name();
                    }
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_delete, userName);
                    onGroupMemberRemoved(cacheNotice);
                    break;
                }
                case 13: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_owner_invite, cacheNotice.groupName);
                    break;
                }
                case 14: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_member_invite, cacheNotice.groupName);
                    break;
                }
                case 15: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    String userName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(cacheNotice.getUser_id());
                    if (TextUtils.isEmpty(userName)) {
                        userName = cacheNotice.getUser_name();
                    }
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_delete_member, userName);
                    onGroupMemberRemoved(cacheNotice);
                    break;
                }
                case 16: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_alert_name, cacheNotice.groupOldName, cacheNotice.groupName);
                    onGroupChanged(cacheNotice);
                    break;
                }
                case 17: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_response_join_agree);
                    onGroupChanged(cacheNotice);
                    break;
                }
                case 18: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_response_join_refuse);
                    break;
                }
                case 19: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_response_owner_invite, cacheNotice.groupName);
                    // The group message is read as a credit amount: message "5" appends
                    // notice_credit_increase for 5 after two spaces, while zero or a negative
                    // value adds nothing.
                    int addCredit = ConvertUtil.stringToInt(cacheNotice.message);
                    if (addCredit > 0) {
                        title += "  " + LoochaApplication.getInstance().getString(R.string.notice_credit_increase, addCredit);
                    }
                    break;
                }
                case 20: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_new_join, cacheNotice.groupName);
                    break;
                }
                case 21:
                    return null;
                case 22: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    String userName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(cacheNotice.getUser_id());
                    if (TextUtils.isEmpty(userName)) {
                        userName = cacheNotice.getUser_name();
                    }
                    title = LoochaApplication.getInstance().getString(R.string.notice_announce, userName, groupNotice.announcement);
                    break;
                }
                case 23: {
                    GroupNotice groupNotice = (GroupNotice) cacheNotice.getBase();
                    setGroupInfo(cacheNotice, groupNotice);
                    String userName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(cacheNotice.getUser_id());
                    if (TextUtils.isEmpty(userName)) {
                        userName = cacheNotice.getUser_name();
                    }
                    title = LoochaApplication.getInstance().getString(R.string.notice_group_add_position, userName);
                    break;
                }
                // Group space notices copy group fields directly from GroupSpaceNotice instead of
                // setGroupInfo.
                case 31: {
                    GroupSpaceNotice groupSpaceNotice = (GroupSpaceNotice) cacheNotice.getBase();
                    cacheNotice.groupId = groupSpaceNotice.group_id;
                    cacheNotice.groupName = groupSpaceNotice.name;
                    cacheNotice.groupLogo = groupSpaceNotice.logo;
                    cacheNotice.message = groupSpaceNotice.message;
                    cacheNotice.messageObjType = ConvertUtil.stringToInt(groupSpaceNotice.verify);
                    title = LoochaApplication.getInstance().getString(R.string.notice_new_message);
                    // The row's user id becomes the group id, so per-user grouping in queryNotices
                    // keys on the group for this type.
                    cacheNotice.setUser_id(groupSpaceNotice.group_id);
                    break;
                }
                // Type 300 uses a fixed message string and a random message id, so each one stays
                // a separate line; no title is set.
                case 300: {
                    String messageId2 = UUID.randomUUID().toString();
                    String message = LoochaApplication.getInstance().getString(R.string.str_sight_in_love);
                    setMessage(cacheNotice, message, messageId2, 1);
                    break;
                }
                case 119: {
                    SpaceNotice shareNotice = (SpaceNotice) cacheNotice.getBase();
                    if (shareNotice == null) {
                        return null;
                    }
                    String message = shareNotice.message;
                    String messageId = shareNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.notice_message_share);
                    int messageObjType = !TextUtils.isEmpty(shareNotice.objType) ? ConvertUtil.stringToInt(shareNotice.objType) : 1;
                    realtimeInfo = shareNotice.realtimeInfo;
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                case 123:
                case 125: {
                    TelecomActivityNotice telecomActivityNotice = (TelecomActivityNotice) cacheNotice.getBase();
                    title = LoochaApplication.getInstance().getString(R.string.notice_top_ten_ticket_noitce);
                    // Types 123 and 125 use the notice's own id as message id.
                    setMessage(cacheNotice, telecomActivityNotice.message,entity.getId(), 1);
                    break;
                }
                case 124:
                case 126: {
                    TelecomActivityNotice telecomActivityNotice = (TelecomActivityNotice) cacheNotice.getBase();
                    title = LoochaApplication.getInstance().getString(R.string.notice_fans_leave_message);
                    // Types 124 and 126 store no message text, only the activity record id.
                    setMessage(cacheNotice, null, telecomActivityNotice.activity_record_id, 1);
                    break;
                }
                // Type 106 falls back to the verify-successful title when the notice has none, is
                // stored, and fires app event 6.
                case 106: {
                    MessageNotice mNotice = (MessageNotice) cacheNotice.getBase();
                    if (TextUtils.isEmpty(mNotice.title)) {
                        title = LoochaApplication.getInstance().getString(R.string.type_space_verify_state_successful);
                    } else {
                        title = mNotice.title;
                    }
                    setMessage(cacheNotice, mNotice.message, UUID.randomUUID().toString(), 1);
                    AppFramework.dispatchEvent(6);
                    break;
                }
                // Type 107 fires app event 6 but is not stored.
                case 107: {
                    AppFramework.dispatchEvent(6);
                    return null;
                }
                case 131: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.str_schoolmate_notice_tip);
                    ConvertUtil.stringToInt(spaceNotice.space_type);
                    ConvertUtil.stringToInt(spaceNotice.message_type);
                    // Unlike most cases, an empty objType here is not defaulted to 1; the
                    // converted value is stored as is.
                    int messageObjType = ConvertUtil.stringToInt(spaceNotice.objType);
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                case 132: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.str_reward_tip);
                    ConvertUtil.stringToInt(spaceNotice.space_type);
                    ConvertUtil.stringToInt(spaceNotice.message_type);
                    int messageObjType = ConvertUtil.stringToInt(spaceNotice.objType);
                    setMessage(cacheNotice, message, messageId, messageObjType);
                    break;
                }
                case 133: {
                    SpaceNotice spaceNotice = (SpaceNotice) cacheNotice.getBase();
                    String message = spaceNotice.message;
                    String messageId = spaceNotice.message_id;
                    title = LoochaApplication.getInstance().getString(R.string.str_recommend_comment_hot);
                    setMessage(cacheNotice, message, messageId, ConvertUtil.stringToInt(spaceNotice.objType));
                    realtimeInfo = spaceNotice.realtimeInfo;
                    break;
                }
                // Any other type is stored as type "-1" with message id "-1", object type 9, empty
                // message and the str_update_apk title, so all unknown notices from one user fall
                // into one group.
                default:
                    cacheNotice.messageId = "-1";
                    cacheNotice.setType(String.valueOf(-1));
                    cacheNotice.messageObjType = 9;
                    cacheNotice.message = "";
                    title = LoochaApplication.getInstance().getString(R.string.str_update_apk);
                    break;
            }
            // Only set by the space, info and 133 cases; other types keep the counts CacheNotice
            // already had.
            if (realtimeInfo != null) {
                try {
                    cacheNotice.praiseCount = Long.valueOf(realtimeInfo.commendation_count);
                    cacheNotice.commentCount = Long.valueOf(realtimeInfo.comment_count);
                    // A bad count is caught here and printed; counts set before it stay. Praise
                    // "3" with comment "x" sets praiseCount 3 and leaves comment and share counts
                    // unchanged.
                    cacheNotice.shareCount = Long.valueOf(realtimeInfo.share_count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty title keeps whatever title the CacheNotice constructor gave, as for type
            // 300.
            if (!TextUtils.isEmpty(title)) {
                cacheNotice.title = title;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cacheNotice = null;
        }
        return cacheNotice;
    }

    /**
     * Sets the three message fields together so each case fills them in one call.
     */
    protected void setMessage(CacheNotice notice, String message, String messageId, int messageObjType) {
        notice.message = message;
        notice.messageId = messageId;
        notice.messageObjType = messageObjType;
    }

    /**
     * Copies group data from a GroupNotice, overwriting the message with the group's message and
     * deriving messageObjType from verify.
     */
    protected void setGroupInfo(CacheNotice cacheNotice, GroupNotice groupNotice) {
        cacheNotice.groupId = groupNotice.id;
        cacheNotice.groupName = groupNotice.name;
        cacheNotice.groupOldName = groupNotice.old_name;
        cacheNotice.groupLogo = groupNotice.logo;
        cacheNotice.message = groupNotice.message;
        cacheNotice.messageObjType = ConvertUtil.stringToInt(groupNotice.verify);
    }

    /**
     * Clears _unread_flag on every row in the given database and returns how many rows changed.
     */
    public int markAllRead(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_unread_flag", 0);
        return db.update("_notices", values, null, null);
    }

    /**
     * Sets _unread_flag on the rows of one user, type and message id; returns the row count, 0
     * when nothing matches.
     */
    public int updateUnreadByMessage(String userId, String type, String messageId, int unread, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_unread_flag", unread);
        return db.update("_notices", values, "_user_id=? AND _type=? AND _messageid=?", new String[]{userId, type, messageId});
    }

    /**
     * Same as updateUnreadByMessage but keyed on the group id instead of the message id.
     */
    public int updateUnreadByGroup(String userId, String type, String groupId, int unread, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_unread_flag", unread);
        return db.update("_notices", values, "_user_id=? AND _type=? AND _group_id=?", new String[]{userId, type, groupId});
    }

    public int updateUnread(String noticeId, int unread, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_unread_flag", unread);
        return db.update("_notices", values, "_id=?", new String[]{noticeId});
    }

    /**
     * Uses the writable database directly, outside any transaction of the caller.
     */
    public int updateUnread(String noticeId, int unread) {
        return updateUnread(noticeId, unread, OldDatabaseHelper.getInstance().getWritableDatabase());
    }

    @Override
    public void deleteEntity(Notice entity, SQLiteDatabase db) throws Exception {
        db.delete("_notices", "_id=?", new String[]{entity.getId()});
    }

    /**
     * Deletes by raw id; a missing id deletes nothing and raises no error.
     */
    public void deleteNotice(String id, SQLiteDatabase db) throws Exception {
        db.delete("_notices", "_id=?", new String[]{id});
    }

    public int deleteByMessage(String userId, String type, String messageId, SQLiteDatabase db) {
        return db.delete("_notices", "_user_id =? AND _type =? AND _messageid =?", new String[]{userId, type, messageId});
    }

    public int deleteByGroup(String userId, String type, String groupId, SQLiteDatabase db) {
        return db.delete("_notices", "_user_id =? AND _type =? AND _group_id =?", new String[]{userId, type, groupId});
    }

    /**
     * Deletes every row and returns how many were removed.
     */
    public int deleteAll(SQLiteDatabase db) {
        return db.delete("_notices", null, null);
    }

    @Override
    public boolean notifyChanged(Notice notice) throws Exception {
        LoochaApplication.getInstance().getContentResolver().notifyChange(BaseUris.groupsInvitedUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(BaseUris.unreadNoticeUri, null);
        return true;
    }

    /**
     * Returns one row per (type, message id, user id) group, newest time first, limited by filter:
     * 1 for types -1 to 9 and 100 to 200, 2 for 10 to 50, 3 for 300, any other value for all. The
     * caller must close the cursor.
     */
    public Cursor queryNotices(int filter) {
        String mType = "";
        switch (filter) {
            case 1:
                // Each filter string starts with " AND" and ends with a space, which the SQL below
                // needs to join cleanly before GROUP BY.
                mType = " AND ((w._type between -1 AND 9) OR (w._type between 100 AND 200)) ";
                break;
            case 2:
                mType = " AND (w._type between 10 AND 50) ";
                break;
            case 3:
                mType = " AND (w._type = 300) ";
                break;
            default:
                break;
        }

        // The subquery keeps only the row with the largest _id in each group, and _raw_name
        // repeats _user_name under a second column name.
        String sql = "SELECT w.*, w._user_name _raw_name FROM _notices w " +
                " WHERE w._id in (SELECT MAX(_id) FROM _notices GROUP by _type, _messageid, _user_id) " +
                mType +
                "GROUP BY w._type, w._messageid, w._user_id ORDER BY w._time DESC";
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }

    public Cursor queryUnreadNotices() {
        // Counts unread rows of the filter-1 and filter-3 sets only; unread group rows (10 to 50)
        // are not included.
        String sql = "SELECT * FROM _notices WHERE _unread_flag = 1 AND ((_type between -1 AND 9) OR (_type between 100 AND 200) OR _type = 300 )";
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }

    /**
     * Full rows of one user, type and message id; the caller closes the cursor.
     */
    public Cursor queryByMessage(String userId, String type, String messageId) {
        String sql = "SELECT * FROM _notices where _user_id = ? AND _type = ? AND _messageid = ?";
        return OldDatabaseHelper.getInstance().rawQuery(sql, new String[]{userId, type, messageId});
    }

    public Cursor queryIdsByMessage(String userId, String type, String messageId) {
        String sql = "SELECT _id FROM _notices where _user_id = ? AND _type = ? AND _messageid = ?";
        return OldDatabaseHelper.getInstance().rawQuery(sql, new String[]{userId, type, messageId});
    }

    /**
     * Only _id values, keyed on the group id, for callers that act on single rows afterwards.
     */
    public Cursor queryIdsByGroup(String userId, String type, String groupId) {
        String sql = "SELECT _id FROM _notices where _user_id = ? AND _type = ? AND _group_id = ?";
        return OldDatabaseHelper.getInstance().rawQuery(sql, new String[]{userId, type, groupId});
    }

    protected boolean isSystemNotice(Object object) {
        return object != null && object instanceof SystemNotice;
    }

    /**
     * Only SystemNotice objects are shown; anything else, including null, is ignored.
     */
    protected void showNotification(Object object) {
        if (isSystemNotice(object))
            NotificationUtils.getInstance().onDisplayNotificationAction(object);
    }

    /**
     * Builds the type-5 summary: a positive count gives resId formatted with the count when
     * nothing came before, or str_system_notice_all once an earlier count exists; a count of zero
     * or less returns before unchanged.
     */
    private String appendCount(String before, int count, int resId) {
        String result = before;
        if (count > 0) {
            if (result == null) {
                result = getString(resId, count);
            } else {
                result = getString(R.string.str_system_notice_all);
            }
        }
        return result;
    }

    /**
     * Formats an application string resource with the given arguments.
     */
    private String getString(int resId, Object... args) {
        return LoochaApplication.getInstance().getString(resId, args);
    }

    /**
     * Wraps one notice in a list and hands it to UploadManager.sendContents.
     */
    protected void sendNotice(CacheNotice notice) {
        List<Object> data = new ArrayList<Object>();
        data.add(notice);
        UploadManager.getInstance().sendContents(data);
    }

    /**
     * Attaches the related id list, adding the notice's own id at the end, then sends it. A
     * non-null list passed in is the one that grows.
     */
    protected void sendNoticeWithRelated(CacheNotice notice, ArrayList<String> relatedIds) {
        notice.relatedIdList = relatedIds == null ? new ArrayList<String>() : relatedIds;
        notice.relatedIdList.add(notice.getId());
        sendNotice(notice);
    }

    /**
     * Empty hooks called from buildCacheNotice for member-removal and group-change types;
     * subclasses can override them.
     */
    protected void onGroupMemberRemoved(CacheNotice notice) {
    }

    protected void onGroupChanged(CacheNotice notice) {

    }

    /**
     * Stores one page of synced notices in a single transaction: optionally clears the rows for
     * the type, saves the page, records the new sync range, then refreshes caches and observers
     * whether or not the write succeeded.
     */
    public static class NoticeSyncTask extends DatabaseTasks.DatabaseTask {

        private Notices notices;
        private String key;
        private int mode;
        private CacheStore store;
        private boolean clearAll;
        private String type;

        public NoticeSyncTask(Notices notices, String key, int mode, CacheStore store, String type) {
            this.notices = notices;
            this.key = key;
            this.mode = mode;
            this.store = store;
            // A full clear happens only on a mode-0 pull when the server's all field is the string
            // "false".
            clearAll = mode == 0 && String.valueOf(false).equals(notices.getAll());
            this.type = type;
        }

        @Override
        public boolean runRound() throws Exception {
            SQLiteDatabase db = null;
            try {
                // The transaction comes from OldDatabaseHelper, and the finally block ends it
                // through the same helper.
                db = OldDatabaseHelper.getInstance().beginTransaction();
                // Type 0 clears everything, 3 the type-300 rows, 2 types 10 to 50, 1 all rows
                // outside 10 to 50 and 300; other types clear nothing.
                if (clearAll) {
                    if (ConvertUtil.stringToInt(type) == 0) {
                        db.delete("_notices", "1=1", null);
                    } else if (ConvertUtil.stringToInt(type) == 3) {
                        db.delete("_notices", " _type = ?", new String[]{String.valueOf(300)});
                    } else if (ConvertUtil.stringToInt(type) == 2) {
                        db.delete("_notices", " _type between ? AND ?", new String[]{
                                String.valueOf(10), String.valueOf(50),});
                    } else if (ConvertUtil.stringToInt(type) == 1) {
                        db.delete("_notices", " (_type not between ? AND ?) AND ( _type <> ? )", new String[]{
                                String.valueOf(10), String.valueOf(50), String.valueOf(300),
                        });
                    }
                }

                // A mode-0 pull of type 3 always replaces its rows, matching the fixed "after" of
                // "1" used when requesting it.
                if(mode == 0 && ConvertUtil.stringToInt(type) == 3){
                        db.delete("_notices", " _type = ?", new String[]{String.valueOf(300)});
                }

                NoticeProcessor.getInstance().saveEntities(db, notices.getList());
                // The range is saved only when the server sent an after or before bound, or all is
                // "true"; otherwise the stored range stays as it was.
                if (store != null && (!CommonTextUtils.areAllEmpty(notices.getAfter(), notices.getBefore()) || String.valueOf(true).equals(notices.getAll()))) {
                    store.saveSyncRange(db, key, notices.getAfter(), notices.getBefore());
                }
                OldDatabaseHelper.getInstance().markTransactionSuccessful(db);
            } finally {
                // Ending without markTransactionSuccessful rolls the page back, so a failed save
                // leaves neither rows nor range changed.
                if (db != null)
                    OldDatabaseHelper.getInstance().endTransaction(db);

                // These run after the transaction ends, even when an exception is on its way out,
                // so screens always refresh after a sync attempt.
                NoticeProcessor.getInstance().refreshLatestNotice();
                NoticeProcessor.getInstance().notifyChanged((Notice) null);
                NoticeProcessor.getInstance().onRefresh();
                // A type-3 sync turns off MessageNoticeManager type 18, which saveEntity enables
                // for new type-300 rows.
                if(ConvertUtil.stringToInt(type) == 3){
                    MessageNoticeManager.getInstance().disableTypes(new int[]{18});
                }
            }
            return false;
        }

    }

    /**
     * Local follow-up to a successful type-0 read: clear true deletes every notice, false only
     * marks types -1 to 9 and 100 to 200 read.
     */
    private class ClearAllTask extends DatabaseTasks.DatabaseTask {

        boolean clearAll;

        public ClearAllTask(boolean clearAll) {
            this.clearAll = clearAll;
        }

        @Override
        public boolean runRound() throws Exception {
            // Only the delete path refreshes the latest-notice cache; marking read leaves the
            // newest row in place.
            if (clearAll) {
                OldDatabaseHelper.getInstance().getWritableDatabase().delete("_notices", "1=1", null);
                refreshLatestNotice();
                notifyChanged((Notice) null);
            } else {
                SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread_flag", 0);
                db.update("_notices", values, " ((_type between -1 AND 9) OR (_type between 100 AND 200)) ", null);
                notifyChanged((Notice) null);

            }
            return false;
        }

    }

    /**
     * Local follow-up for type 3: deletes or marks read the type-300 rows.
     */
    private class ClearSightNoticesTask extends DatabaseTasks.DatabaseTask {

        boolean clearAll;

        public ClearSightNoticesTask(boolean clearAll) {
            this.clearAll = clearAll;
        }

        /**
         * Any priority passed in is replaced by -3.
         */
        @Override
        public void setPriority(int priority) {
            super.setPriority(-3);
        }

        @Override
        public boolean runRound() throws Exception {
            if (clearAll) {
                OldDatabaseHelper.getInstance().getWritableDatabase().delete("_notices", " _type =? ", new String[]{String.valueOf(300)});
                refreshLatestNotice();
                notifyChanged((Notice) null);
            } else {
                SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread_flag", 0);
                db.update("_notices", values, " _type =? ", new String[]{String.valueOf(300)});
                notifyChanged((Notice) null);
            }
            return false;
        }

    }

    /**
     * Local follow-up for type 2: deletes or marks read the rows with types 10 to 50, and also
     * forces priority -3.
     */
    private class ClearGroupNoticesTask extends DatabaseTasks.DatabaseTask {

        boolean clearAll;

        public ClearGroupNoticesTask(boolean clearAll) {
            this.clearAll = clearAll;
        }

        @Override
        public void setPriority(int priority) {
            super.setPriority(-3);
        }

        @Override
        public boolean runRound() throws Exception {
            if (clearAll) {
                OldDatabaseHelper.getInstance().getWritableDatabase().delete("_notices", " _type between ? AND ?", new String[]{
                        String.valueOf(10), String.valueOf(50)}
                );
                refreshLatestNotice();
                notifyChanged((Notice) null);
            } else {
                SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread_flag", 0);
                db.update("_notices", values, " _type between ? AND ? ", new String[]{
                        String.valueOf(10), String.valueOf(50)});
                notifyChanged((Notice) null);
            }
            return false;
        }

    }

    /**
     * Deletes all notices after a successful markNoticesRead with clear set, then refreshes the
     * cache and observers.
     */
    private class ClearAllOnResetTask extends DatabaseTasks.DatabaseTask {

        public ClearAllOnResetTask() {
            // Priority is set in the constructor, since this class does not override setPriority.
            super.setPriority(-3);
        }

        @Override
        public boolean runRound() throws Exception {
            OldDatabaseHelper.getInstance().getWritableDatabase().delete("_notices", "1=1", null);
            refreshLatestNotice();
            notifyChanged((Notice) null);
            return false;
        }

    }

    // The screens, menus and sync handlers reach the calls above under these names too.

    public int loadNotices(String modeString, String typeString) throws HttpRequestStatusException, HttpException, ConnectException {
        // Returns the count of notices the server sent for this page.
        return syncNoticesFromCloud(modeString, typeString);
    }

    /**
     * Both this and refreshData run markNoticesRead with the same clear flag.
     */
    public void requestNotices(boolean clear) throws ConnectException, HttpException, HttpRequestStatusException {
        markNoticesRead(clear);
    }

    public void refreshData(boolean clear) throws ConnectException, HttpException, HttpRequestStatusException {
        markNoticesRead(clear);
    }

    /**
     * Marks one type read on the server and applies the matching local task.
     */
    public void updateSelectType(int type, boolean clear) throws ConnectException, HttpException, HttpRequestStatusException {
        markNoticesReadByType(type, clear);
    }

    /**
     * Sends the id-only update request for the given ids.
     */
    public void markRead(String[] ids) throws Exception {
        updateNotices(ids);
    }

    /**
     * Returns the number of rows whose unread flag was cleared.
     */
    public int updateDatabase(SQLiteDatabase db) {
        return markAllRead(db);
    }

    /**
     * Writes through the writable database outside any caller transaction.
     */
    public int updateReadStatus(String noticeId, int unread) {
        return updateUnread(noticeId, unread);
    }

    public int updateById(String noticeId, int unread, SQLiteDatabase db) {
        return updateUnread(noticeId, unread, db);
    }

    public int updateByMessage(String userId, String type, String messageId, int unread, SQLiteDatabase db) {
        return updateUnreadByMessage(userId, type, messageId, unread, db);
    }

    public int updateByGroup(String userId, String type, String groupId, int unread, SQLiteDatabase db) {
        return updateUnreadByGroup(userId, type, groupId, unread, db);
    }

    public void deleteById(String id, SQLiteDatabase db) throws Exception {
        deleteNotice(id, db);
    }

    /**
     * Refreshes the newest-notice cache only; it does not query any counts.
     */
    public void refreshCount() {
        refreshLatestNotice();
    }

    public boolean notifyChange(Notice notice) throws Exception {
        return notifyChanged(notice);
    }

    /**
     * Both this and saveNotice only fire notifyChanged's observer signals and return true; no row
     * is written.
     */
    public boolean setNotice(Notice notice) throws Exception {
        return notifyChanged(notice);
    }

    public boolean saveNotice(Notice notice) throws Exception {
        return notifyChanged(notice);
    }

    /**
     * Drops the sync state, so nothing of the last user carries over.
     */
    public void clear() {
        resetSyncTask();
    }

    /**
     * Same effect as clear: only the sync task is dropped.
     */
    public void reset() {
        resetSyncTask();
    }

    /**
     * Sends a request with the given parameters through the inherited request call; failures are
     * thrown to the caller.
     */
    public void sendGroupRequest(Map<String, String> params, UrlConstant url) throws Exception {
        request(params, url);
    }

    /**
     * Passes straight to requestWithBodyAs and returns its result typed as resultClass.
     */
    public <S, T extends BaseServerResponse> T sendRequest(Map<String, String> params, UrlConstant url, S body, Class<T> resultClass) throws Exception {
        return requestWithBodyAs(params, url, body, resultClass);
    }
}
