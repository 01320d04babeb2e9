/*
 * Keeps the local SQLite table of speak messages in step with the server, and tells listeners when
 * it changes. The list-loading methods build header and parameter lists and call queryFromCloud.
 * Some of them drop messages from ignored users or recently seen lists. They tag the remaining
 * messages with a _flag value that marks which list a row belongs to. The rows are then either
 * upserted directly or handed to enqueueQueryFlagged along with a SyncTimeStore paging key. Local
 * methods upsert, update or delete rows by _id, _msg_id, _flag or failed-job id, many of them
 * queued with runOnDbThread. After a change, content-URI notifications and EventBus IDEvent or
 * PraiseCountEvent posts let the screens refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.service.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import cache.object.CacheHandle;
import cache.object.ObjectCache;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.IDEvent;
import com.teltano.loochadroid.model.PraiseCountEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.SchoolmateServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpeakMsgResponse;
import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.model.server.campus.RecommendInfos;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.ThemeList;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Both the database-side processor for the _speak_message table and the SpeakMessageService used
 * by presenters. The table name comes only from getTableName, so every query here follows that
 * method.
 */
public class SpeakMessageProcessor extends NewBaseProcessor implements SpeakMessageService {

    /**
     * Sent as the "v" parameter on the classify queries in getSpeakReplyCount and
     * countSpeakByOwner; postSpeakMessage sends its own "v" of 1 instead.
     */
    private static final String VERSION = String.valueOf(11);

    /**
     * Each new instance queues an expiry pass on the database thread, so construction does not
     * block on SQLite.
     */
    public SpeakMessageProcessor() {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                //清楚一星期前的缓存
                SQLiteDatabase sqLiteDatabase = NewDatabaseHelper.getInstance().getWritableDatabase();
                // The cutoff is 7 × 24 × 3600 × 1000 = 604800000 ms before now. This delete must
                // run before the next one, because its subquery finds the stale _flag = 0 ids in
                // the speak table; once those rows are gone, no matching _wifi_recommend_info rows
                // would be found.
                sqLiteDatabase.delete("_wifi_recommend_info", "_id in ( select _id from " + getTableName() + " where _fetch_time <? and _flag =0)", new String[]{String.valueOf(System.currentTimeMillis() - 604800000L)});
                // Only _flag = 0 rows expire by age; rows of other flags stay until a
                // flag-specific delete removes them.
                sqLiteDatabase.delete(getTableName(), "_fetch_time <? and _flag =0", new String[]{String.valueOf(System.currentTimeMillis() - 604800000L)});
            }
        });
    }

    @Override
    public String getTableName() {
        return "_speak_message";
    }

    @Override
    public boolean hasEntity(String id) {
        return false;
    }

    @Override
    public boolean isEntityDeleted(String id) {
        return false;
    }

    /**
     * Both speak query URIs are notified on every call, whichever list changed; the return value
     * is always false.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ContentUris2.speakMessageHotQueryUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ContentUris2.speakMessageQueryUri, null);
        return false;
    }

    /**
     * all takes precedence over top: all notifies both URIs, top alone notifies only the hot URI,
     * and neither notifies only the plain speak URI.
     */
    @Override
    public void setSpeakLoading(boolean top, boolean all) {
        if (all) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(
                    ContentUris2.speakMessageHotQueryUri, null);
            LoochaApplication.getInstance().getContentResolver().notifyChange(
                    ContentUris2.speakMessageQueryUri, null);
        } else if (top) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(
                    ContentUris2.speakMessageHotQueryUri, null);
        } else {
            LoochaApplication.getInstance().getContentResolver().notifyChange(
                    ContentUris2.speakMessageQueryUri, null);
        }
    }

    /**
     * Writes just the status, the top flag and the failed-job id for a message, matched by
     * _msg_id.
     */
    @Override
    public void sendSpeakMessage(SpeakMessage speakMessage) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The status is unboxed without a null check, so callers must set it.
        int status = speakMessage.status.intValue();
        // Status 1 is stored as -2 and also clears _top. The same mapping appears in every save
        // path below, so list filters that require _status = 0 exclude these rows.
        if (status == 1) {
            status = -2;
            contentValues.put("_top", 0);
        }
        contentValues.put("_status", status);
        if (speakMessage.fail_job_id != null) {
            contentValues.put("_fail_job_id", speakMessage.fail_job_id);
        }
        // Upsert keyed on _msg_id: updates the existing row, or creates a row holding only these
        // columns when none matches.
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_msg_id =? ", new String[]{String.valueOf(speakMessage.getId())});
    }

    /**
     * 说说消息存本地数据库
     */
    public void updateSpeakMessage(SpeakMessage cacheSpeakMessage, SQLiteDatabase sqLiteDatabase) throws Exception {
        // fillContentValues also fills the fields of cacheSpeakMessage1, and the upsert below
        // reads its id and flag, so it must run first.
        CacheSpeakMessage cacheSpeakMessage1 = new CacheSpeakMessage();
        ContentValues contentValues = cacheSpeakMessage1.fillContentValues(null, cacheSpeakMessage);
        if (cacheSpeakMessage.status != null && cacheSpeakMessage.status.intValue() == 1) {
            contentValues.put("_status", -2);
            contentValues.put("_top", 0);
        }
        // The flag is concatenated into the SQL while the id is bound, so the same _id under a
        // different _flag is kept as a separate row.
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_id=? and _flag =" + cacheSpeakMessage1.flag, new String[]{cacheSpeakMessage1.id});
    }

    /**
     * Called with a loaded entity that must be a SpaceMessage; the cast fails for any other
     * ServerEntity.
     */
    @Override
    public void onLoaded(ServerEntity serverEntity) {
        updateLikeCountLocal((SpaceMessage) serverEntity);
    }

    @Override
    public void insertOrUpdate(ServerEntity serverEntity, SQLiteDatabase sqLiteDatabase) throws Exception {
        updateSpeakMessage((SpeakMessage) serverEntity, sqLiteDatabase);
    }

    /**
     * Copies the server's realtime commendation count into _like_count for the message, then
     * refreshes both speak URIs and posts a PraiseCountEvent tagged "INC_COUNT" for that message
     * id.
     */
    public void updateLikeCountLocal(final SpaceMessage spaceMessage) {
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_like_count", spaceMessage.realtimeInfo.commendation_count);
        sqLiteDatabase.update(getTableName(), values, "_msg_id = ?", new String[]{spaceMessage.getMessageId()});
        notifyDataChanged();
        EventBus.getDefault().post(new PraiseCountEvent(spaceMessage.getMessageId(), "INC_COUNT"));
    }

    /**
     * Mutates the passed object, so a status of 1 stays -2 with top 0 in the caller's copy
     * afterwards. Status must be non-null here.
     */
    @Override
    public void saveSpeakMessage(CacheSpeakMessage cacheSpeakMessage, SQLiteDatabase sqLiteDatabase) throws Exception {
        if (cacheSpeakMessage.status.intValue() == 1) {
            cacheSpeakMessage.status = -2;
            cacheSpeakMessage.top = 0;
        }
        ContentValues contentValues = cacheSpeakMessage.fillContentValues(null, null);
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_id=? and _flag =" + cacheSpeakMessage.flag, new String[]{cacheSpeakMessage.id});
    }

    /**
     * Despite its name, this returns the classify's master value, or null when there is no further
     * page or no usable response. As a side effect, it caches the classify and a page of its speak
     * messages.
     */
    @Override
    public Integer getSpeakReplyCount(String index, String classifyInfoId) throws HttpRequestStatusException, HttpException, ConnectException {
        Integer master = null;
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        headers.put("classifyId", classifyInfoId);
        boolean topic = false;
        // topic is always false here, so the key ends in "false", for example
        // "_classify_info_42false"; countSpeakByOwner uses a different key, so the two lists page
        // independently.
        String cacheKey = "_classify_info_" + classifyInfoId + String.valueOf(topic);
        String before = null;
        String after = null;
        Pair<String, String> pair = null;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        pair = syncTimeStore.getSyncPoint(cacheKey);
        // For any index other than "0", the stored "before" cursor (pair.second) continues paging.
        // An empty cursor or "true" means the end was reached, so the method returns null without
        // a request.
        if (!TextUtils.equals(index, "0")) {
            before = pair.second;
            if (TextUtils.isEmpty(before) || TextUtils.equals(before, "true")) {
                return master;
            }
        } else {
            // The first page always asks for after = 1 and ignores any stored "after" point.
            after = "1";
        }
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        if (!TextUtils.isEmpty(after)) {
            ParamEntity paramEntity_after = new ParamSendEntity();
            paramEntity_after.setParaName("after");
            paramEntity_after.setContenBody(after);
            paramEntities.add(paramEntity_after);
        }
        if (!TextUtils.isEmpty(before)) {
            ParamEntity paramEntity_before = new ParamSendEntity();
            paramEntity_before.setParaName("before");
            paramEntity_before.setContenBody(before);
            paramEntities.add(paramEntity_before);
        }
        // Version and mode are sent on every request, after the optional paging cursors.
        ParamEntity paramEntity_version = new ParamSendEntity();
        paramEntity_version.setParaName("v");
        paramEntity_version.setContenBody(VERSION);
        paramEntities.add(paramEntity_version);
        
        ParamEntity paramEntity_show = new ParamSendEntity();
        paramEntity_show.setParaName("mode");
        paramEntity_show.setContenBody("1");
        paramEntities.add(paramEntity_show);
        
        // Checked HTTP and connection failures propagate to the caller before anything is written.
        SpeakMsgResponse response = queryFromCloud(headers, ApiUrlConstants.studentSayByClassify, paramEntities, SpeakMsgResponse.class);
        if (response != null) {
            final ClassifyInfo info = response.classifyInfo;
            if (info != null) {
                // The classify itself is saved on the database thread, while the speaks are
                // filtered on the calling thread below.
                runOnDbThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProcessorFactory.getProcessor(SmallClassifyService.class).saveSmallClassify(info.classify, DatabaseHelper2.getInstance().getWritableDatabase());
                            ProcessorFactory.getProcessor(SmallClassifyService.class).notifyDataChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // From here on, info.classify is dereferenced, so a response that carries speaks
                // is expected to carry its classify too.
                if (info.speaks != null) {
                    List<String> userIds = ProcessorFactory.getProcessor(HotMessageService.class).loadIgnoreList(String.valueOf(2), info.classify.getId());
                    List<String> ids = ProcessorFactory.getProcessor(HotMessageService.class).loadRecentMessages(String.valueOf(2));
                    Iterator<SpeakMessage> iterator = info.speaks.iterator();
                    while (iterator.hasNext()) {
                        SpeakMessage msg = iterator.next();
                        // Removes in place through the iterator. A message is dropped when its
                        // author is on the type-2 ignore list for this classify, or when its id is
                        // among the recent type-2 messages.
                        if (userIds.contains(String.valueOf(msg.userId)) || ids.contains(msg.getId())) {
                            iterator.remove();
                        }
                    }
                    // Every kept message is tagged with flag 2 and this classify's id, which are
                    // the values the filter below selects on.
                    for (SpeakMessage speakMessage : info.speaks) {
                        speakMessage.setClassifyId(ConvertUtil.stringToLong(info.classify.getId()));
                        speakMessage.flag = 2;
                        // Template 4 is kept as is; any other template is forced to 2.
                        if (speakMessage.template != 4) {
                            speakMessage.template = 2;
                        }
                    }
                    // Adapts the ClassifyInfo page to the CollectionBase shape that
                    // enqueueQueryFlagged expects, converting the server's cursor fields to
                    // strings.
                    CollectionBase<SpeakMessage> collectionBase = new CollectionBase<SpeakMessage>() {
                        @Override
                        public List<SpeakMessage> getList() {
                            return info.speaks;
                        }

                        @Override
                        public String getAfter() {
                            return info.after == null ? "" : String.valueOf(info.after);
                        }

                        @Override
                        public String getBefore() {
                            // Falls back to the "all" value when there is no before cursor. For
                            // example, before = null and all = true gives "true", which the next
                            // non-zero index call treats as the end of the list.
                            return info.before == null ? info.all == null ? "" : String.valueOf(info.all) : String.valueOf(info.before);
                        }

                        @Override
                        public String getAll() {
                            // A missing "all" becomes the string "null", which does not equal
                            // "true" and so takes the ordinary branch below.
                            return String.valueOf(info.all);
                        }
                    };
                    // The cache selection for this list is: this classify, flag 2, status 0 (so
                    // status -2 rows are excluded), not on top.
                    String filter = "_small_classify_id = "+ConvertUtil.stringToLong(info.classify.getId())+" AND _flag = 2 AND  _status = 0 AND _top = 0 ";
                    // When the server reports the whole list in one page, a different selection
                    // (rows with negative _id for this classify) is passed, and the final flag
                    // argument is true instead of false.
                    if ("true".equals(collectionBase.getAll())) {
                        String select = "_small_classify_id = "+ConvertUtil.stringToLong(info.classify.getId())+" AND _id < 0";
                        enqueueQueryFlagged(collectionBase, cacheKey, ConvertUtil.stringToInt(index), syncTimeStore, select, SpeakMessageService.class, true);
                    } else {
                        enqueueQueryFlagged(collectionBase, cacheKey, ConvertUtil.stringToInt(index), syncTimeStore, filter, SpeakMessageService.class, false);
                    }
                }
                if (info != null && info.classify != null) {
                    master = info.classify.master;
                }
            }
        }
        return master;
    }

    /**
     * The topic (theme) counterpart of getSpeakReplyCount. It caches a page of themes for the
     * classify through ThemeService and returns the classify's master value, or 0 when no page is
     * fetched or the response is empty.
     */
    @Override
    public int countSpeakByOwner(String index, String classifyInfoId) throws HttpRequestStatusException, HttpException, ConnectException {
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        headers.put("classifyId", classifyInfoId);
        int index_int = ConvertUtil.stringToInt(index);
        // A separate key from getSpeakReplyCount's, for example "_classify_info_topic_42".
        String cacheKey = "_classify_info_topic_" + classifyInfoId;
        String before = null;
        String after = null;
        Pair<String, String> pair = null;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        pair = syncTimeStore.getSyncPoint(cacheKey);
        if (!TextUtils.equals(index, "0")) {
            before = pair.second;
            if (TextUtils.isEmpty(before) || TextUtils.equals(before, "true")) {
                return 0;
            }
        } else {
            // Unlike getSpeakReplyCount, the first page resumes from the stored "after" point,
            // defaulting to "1" when none is stored.
            after = TextUtils.isEmpty(pair.first) ? "1" : pair.first;
        }
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        if (after != null) {
            ParamEntity paramEntity_after = new ParamSendEntity();
            paramEntity_after.setParaName("after");
            paramEntity_after.setContenBody(after);
            paramEntities.add(paramEntity_after);
        }
        if (!TextUtils.isEmpty(before)) {
            ParamEntity paramEntity_before = new ParamSendEntity();
            paramEntity_before.setParaName("before");
            paramEntity_before.setContenBody(before);
            paramEntities.add(paramEntity_before);
        }
        ParamEntity paramEntity_version = new ParamSendEntity();
        paramEntity_version.setParaName("v");
        paramEntity_version.setContenBody(VERSION);
        paramEntities.add(paramEntity_version);
        
        ParamEntity paramEntity_show = new ParamSendEntity();
        paramEntity_show.setParaName("mode");
        paramEntity_show.setContenBody("1");
        paramEntities.add(paramEntity_show);
        
        SpeakMsgResponse response = queryFromCloud(headers, ApiUrlConstants.studentSayByClassify, paramEntities, SpeakMsgResponse.class);
        if (response != null) {
            final ClassifyInfo info = response.classifyInfo;
            if (info != null) {
                runOnDbThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProcessorFactory.getProcessor(SmallClassifyService.class).saveSmallClassify(info.classify, DatabaseHelper2.getInstance().getWritableDatabase());
                            ProcessorFactory.getProcessor(SmallClassifyService.class).notifyDataChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The theme list is filled only when the server sent themes, but the master value
                // below is returned either way.
                if (info.themes != null) {
                    ThemeList themeList = new ThemeList();
                    themeList.themes = info.themes;
                    // Themes use ignore and recent lists of type -1, and the ignore list is keyed
                    // by the requested classifyInfoId rather than the id in the response.
                    List<String> userIds = ProcessorFactory.getProcessor(HotMessageService.class).loadIgnoreList(String.valueOf(-1), classifyInfoId);
                    List<String> ids = ProcessorFactory.getProcessor(HotMessageService.class).loadRecentMessages(String.valueOf(-1));
                    Iterator<ThemeTop> iterator = themeList.themes.iterator();
                    while (iterator.hasNext()) {
                        ThemeTop msg = iterator.next();
                        if (userIds.contains(String.valueOf(msg.userId)) || ids.contains(msg.messageId)) {
                            iterator.remove();
                        }
                    }
                    // The before cursor falls back to "all", as in getSpeakReplyCount. When both
                    // are null, before is left unset on the ThemeList.
                    if (info.before != null) {
                        themeList.setBefore(String.valueOf(info.before));
                    } else {
                        if (info.all != null) {
                            themeList.setBefore(String.valueOf(info.all));
                        }
                    }
                    // A null after or all becomes the string "null" here.
                    themeList.setAfter(String.valueOf(info.after));
                    themeList.setAll(String.valueOf(info.all));
                    themeList.type = 0;
                    // Themes are cached by tag id with type 0, matching themeList.type set just
                    // above.
                    String filter = "_tag_id=" + classifyInfoId + " AND _type=0";
                    ProcessorFactory.getProcessor(ThemeService.class).enqueueQuery(themeList, cacheKey, index_int, syncTimeStore, filter, ThemeService.class);
                }
                // the tag's master flag, which the topic list's menus read (as getSpeakReplyCount)
                return info.classify.master;
            }
        }
        return 0;
    }

    /**
     * Loads media details for one message, reading the local ObjectCache first and only going to
     * the server on a miss.
     */
    @Override
    public SayMedia getSayMedia(String messageId, String type) throws HttpRequestStatusException, HttpException, ConnectException {
        SayMedia media = null;
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        headers.put("message_id", messageId);
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity paramEntity_version = new ParamSendEntity();
        paramEntity_version.setParaName("type");
        paramEntity_version.setContenBody(type);
        paramEntities.add(paramEntity_version);

        // One cache entry per message and media type, for example "queryImageDetail_123_1".
        String key = "queryImageDetail_" + messageId + "_" + type;
        CacheHandle cacheHandle = ObjectCache.open(LoochaApplication.getInstance());
        Object obj = ObjectCache.get(cacheHandle, key);
        // A hit closes the handle right away and makes no network call.
        if (obj != null && obj instanceof SayMedia) {
            media = (SayMedia) obj;
            ObjectCache.close(cacheHandle);
        } else {
            SchoolmateServerResponse response = null;
            try {
                response = queryFromCloud(headers, ApiUrlConstants.studentSayPhoto, paramEntities, SchoolmateServerResponse.class);
            } catch (HttpRequestStatusException e) {
                ObjectCache.close(cacheHandle);
                throw e;
            } catch (HttpException e) {
                ObjectCache.close(cacheHandle);
                throw e;
            } catch (ConnectException e) {
                ObjectCache.close(cacheHandle);
                throw e;
            }
            if (response != null && response.media != null) {
                media = response.media;
                // Only media with at least one photo is cached, so an empty result is fetched
                // again on the next call.
                if (media.photos != null && media.photos.size() > 0) {
                    ObjectCache.put(cacheHandle, key, media);
                }
            }
            ObjectCache.close(cacheHandle);
        }
        return media;
    }

    // Next local id: one below the smallest negative id, else -1.
    @Override
    public int countPendingSpeak() {
        // Uses the readable database, since it only looks at the lowest _id.
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        // Sorted by _id ascending with limit 1, the single row returned holds the smallest id in
        // the table.
        Cursor cursor = sqLiteDatabase.query(getTableName(), new String[]{"_id"}, null, null, null, null, "_id", String.valueOf(1));
        if (cursor != null) {
            int topId = -1;
            if (cursor.moveToFirst()) {
                int firstId = cursor.getInt(0);
                // Example: smallest id -3 gives -4; smallest id 5 or an empty table gives -1.
                if (firstId < 0) {
                    topId = firstId - 1;
                }
            }
            cursor.close();
            return topId;
        }
        return -1;
    }

    /**
     * Same as updateSpeakMessage, except that the row is matched on genId instead of the id set by
     * fillContentValues.
     */
    @Override
    public void saveSpeakMessageRecord(SpeakMessage speakMessage, SQLiteDatabase sqLiteDatabase) throws Exception {
        CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
        ContentValues contentValues = cacheSpeakMessage.fillContentValues(null, speakMessage);
        if (speakMessage.status != null && speakMessage.status.intValue() == 1) {
            contentValues.put("_status", -2);
            contentValues.put("_top", 0);
        }
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_id=? and _flag =" + speakMessage.flag, new String[]{String.valueOf(speakMessage.genId)});
    }

    /**
     * Only _flag = 0 rows are removed; the same id under another flag is kept. Returns the number
     * of rows deleted.
     */
    @Override
    public int deleteById(String id, SQLiteDatabase sqLiteDatabase) throws Exception {
        return sqLiteDatabase.delete(getTableName(), "_id=? and _flag = 0", new String[]{id});
    }

    /**
     * Runs on the database thread and then asks the SpeakMessagePresenter to re-check pending
     * speaks.
     */
    @Override
    public void restoreSpeakMessage(final String msgId, final String msgType) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                // Removes every copy of the message of this type, except rows with _flag = 1.
                sqLiteDatabase.delete(getTableName(), "_msg_id =? and _type =? and _flag <> 1 ", new String[]{msgId, msgType});
                notifyDataChanged();
                ProcessorFactory.getProcessor(SpeakMessagePresenter.class).hasPendingSpeak();
            }
        });
    }

    /**
     * Refreshes counters for the messages in the given range. It only updates existing _flag = 0
     * rows and never inserts new ones.
     */
    @Override
    public void loadSpeakMessages(String range) throws HttpRequestStatusException, HttpException, ConnectException {
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("range");
        paramEntity.setContenBody(range);
        paramEntities.add(paramEntity);
        SchoolmateServerResponse response = queryFromCloud(headers, ApiUrlConstants.studentSaySync, paramEntities, SchoolmateServerResponse.class);
        if (response != null && response.classifyInfo != null) {
            List<SpeakMessage> speaks = response.classifyInfo.speaks;
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            // The wifi speak URI is notified only when the server returned at least one message.
            if (speaks != null && speaks.size() > 0) {
                for (SpeakMessage speakMessage : speaks) {
                    if (speakMessage.statis != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", speakMessage.genId);
                        // Null or zero counts are skipped, so a zero from the server never
                        // overwrites a stored count.
                        if (!isNullOrZero(speakMessage.statis.likeCount)) {
                            contentValues.put("_like_count", speakMessage.statis.likeCount);
                        }
                        if (!isNullOrZero(speakMessage.statis.commendCount)) {
                            contentValues.put("_comment_count", speakMessage.statis.commendCount);
                        }
                        if (!isNullOrZero(speakMessage.statis.sendCount)) {
                            contentValues.put("_send_count", speakMessage.statis.sendCount);
                        }
                        if (!isNullOrZero(speakMessage.statis.testCount)) {
                            contentValues.put("_test_count", speakMessage.statis.testCount);
                        }
                        // _id is also put into the values, but it equals the genId in the where
                        // clause, so the key does not change.
                        sqLiteDatabase.update(getTableName(), contentValues, "_id =?  AND _flag =0 ", new String[]{String.valueOf(speakMessage.genId)});
                    }
                }
                LoochaApplication.getInstance().getContentResolver().notifyChange(
                        ContentUris2.wifiSpeakMessageQueryUri, null);
            }
        }
    }

    /**
     * Treats both a missing value and 0 as nothing to store.
     */
    private boolean isNullOrZero(Long value) {
        if (value == null || value == 0) {
            return true;
        }
        return false;
    }

    /**
     * Ignored when the message is null or has no id.
     */
    @Override
    public void cacheSpeakMessage(final CacheSpeakMessage cacheSpeakMessage) {
        if (cacheSpeakMessage != null && !TextUtils.isEmpty(cacheSpeakMessage.id)) {
            // The local update of the flag 2 copy is queued; the two calls after this block run at
            // once on the caller's thread.
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                    if (cacheSpeakMessage.status != null && cacheSpeakMessage.status.intValue() == 1) {
                        cacheSpeakMessage.status = -2;
                        cacheSpeakMessage.top = 0;
                    }
                    ContentValues contentValues = cacheSpeakMessage.fillContentValues(null, null);
                    // A plain update, not an upsert, so nothing happens when no flag 2 row exists
                    // for this id.
                    sqLiteDatabase.update(getTableName(), contentValues, "_id=? AND _flag=2", new String[]{cacheSpeakMessage.id});
                    return false;
                }
            });
            // This is the separately named service class from the mvp.service package, not this
            // processor.
            ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageProcessor.class).saveSpeakMessage(cacheSpeakMessage);
            notifyDataChanged();
        }
    }

    /**
     * Promotes a locally created message to its server id: the row found by old_msg_id gets the
     * new _msg_id, status 0 and _local = 1.
     */
    @Override
    public void likeSpeakMessage(String old_msg_id, String msg_id) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_status", 0);
        contentValues.put("_local", 1);
        contentValues.put("_msg_id", msg_id);//替换掉本地ID
        // An upsert, so a new row holding only these three columns is created if old_msg_id is not
        // found.
        DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_msg_id =? ", new String[]{String.valueOf(old_msg_id)});
    }

    /**
     * Removes rows by their failed-job id, which sendSpeakMessage stores when the message carries
     * one.
     */
    @Override
    public void deleteSpeakMessage(Long job_id) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        sqLiteDatabase.delete(getTableName(), "_fail_job_id=?", new String[]{String.valueOf(job_id)});
    }

    /**
     * True when at least one row has this message id, under any flag.
     */
    @Override
    public boolean exists2(String msgId) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(getTableName(), new String[]{"_msg_id"}, "_msg_id=?", new String[]{msgId}, null, null, null);
        boolean result = false;
        if (cursor != null) {
            // If reading the cursor throws, it is closed before rethrowing; otherwise it is closed
            // below.
            try {
                result = cursor.moveToFirst();
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes every row with this message id on the database thread.
     */
    @Override
    public void clearSpeakMessages(final String msgId) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                int result = sqLiteDatabase.delete(getTableName(), "_msg_id =? ", new String[]{msgId});
                // Listeners are only notified, and the delete event only posted, when at least one
                // row was actually removed.
                if (result > 0) {
                    notifyDataChanged();
                    postDeleteEvent(msgId);
                }
            }
        });
    }

    // For flag 100 the deleted message ids are also posted as delete events.
    @Override
    public void updateSpeakMessage(String userId, String position, String classifyId) {
        // The position string is used as the _flag value, so "100" selects the hot list written by
        // postSpeakMessage.
        if (TextUtils.equals(position, "100")) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                cursor = sqLiteDatabase.query(getTableName(), null, "_flag= ? AND _user_id=?", new String[]{position, userId}, null, null, null);
                // The ids are collected and posted before the delete, because they are read from
                // the rows being removed.
                collectMsgIds(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // deleteWhere comes from the base class; deleteWhere2 below is this class's queued
            // variant.
            deleteWhere("_flag= ? AND _user_id=?", new String[]{position, userId});
        } else {
            // Other flags are deleted per classify, and no delete events are posted.
            deleteWhere("_flag= ? AND _user_id=? AND _small_classify_id=?", new String[]{position, userId, classifyId});
        }
    }

    /**
     * Sends the message id to the theme view endpoint and ignores both the response and any
     * exception, so callers never see a failure.
     */
    @Override
    public void removeSpeakMedia(final String msgId) {
        try {
            String userId = LoochaCookie.getLoochaUserId();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", userId);
            List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("messageId");
            paramEntity.setContenBody(msgId);
            paramEntities.add(paramEntity);
            NewBaseProcessor.queryFromCloud(headers, UrlConstant.themeView, paramEntities, BaseServerResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose _flag equals msgType, on the database thread, without notifying
     * listeners.
     */
    @Override
    public void hideSpeakMessage(final String msgType) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                sqLiteDatabase.delete(getTableName(), "_flag =? ", new String[]{msgType});
            }
        });
    }

    /**
     * Posts delete events for the flagged rows of one classify, then deletes them through the
     * base-class deleteWhere.
     */
    @Override
    public void updateSpeakCache(String groupId, String position) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            cursor = sqLiteDatabase.query(getTableName(), null, "_flag= ? AND _small_classify_id=?", new String[]{position, groupId}, null, null, null);
            collectMsgIds(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        deleteWhere("_flag= ? AND _small_classify_id=?", new String[]{position, groupId});
    }

    /**
     * Same query and events as updateSpeakCache, but the delete is queued through deleteWhere2 at
     * low priority.
     */
    @Override
    public void syncSpeakMessage(String groupId, String position) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            cursor = sqLiteDatabase.query(getTableName(), null, "_flag= ? AND _small_classify_id=?", new String[]{position, groupId}, null, null, null);
            collectMsgIds(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        deleteWhere2("_flag= ? AND _small_classify_id=?", new String[]{position, groupId});
    }

    /**
     * Posts delete events for the user's rows of this flag, then queues their deletion with
     * deleteWhere2.
     */
    @Override
    public void markSpeakRead(String userId, String position, String classifyId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            cursor = sqLiteDatabase.query(getTableName(), null, "_flag= ? AND _user_id=?", new String[]{position, userId}, null, null, null);
            collectMsgIds(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        deleteWhere2("_flag= ? AND _user_id=?", new String[]{position, userId});
    }

    // Queues the delete as a database task.
    public void deleteWhere2(final String whereClause, final String[] whereArgs) {
        // The task returns false and deletes nothing when getTableName yields an empty name.
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                if (!TextUtils.isEmpty(getTableName())) {
                    SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                    sqLiteDatabase.delete(getTableName(), whereClause, whereArgs);
                }
                return false;
            }
        };
        // Priority -1 is passed to the task before it is queued.
        databaseTask.setPriority(-1);
        runOnDbThread(databaseTask);
    }

    /**
     * Reads one cached row by server message id and flag. Returns null when the row is missing or
     * when the query throws.
     */
    @Override
    public CacheSpeakMessage getCachedSpeakMessage(String id, String flag) {
        Cursor cursor = null;
        CacheSpeakMessage speakMessage = null;
        try {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            // Only the first matching row is used.
            cursor = sqLiteDatabase.query(getTableName(), null, "_msg_id=? AND _flag=?", new String[]{id, flag}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                speakMessage = new CacheSpeakMessage(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return speakMessage;
    }

    /**
     * Posts the filter choice to the server; nothing is written locally.
     */
    @Override
    public void filterSpeakMessage(FilterMessage filterMessage) throws HttpRequestStatusException, HttpException, ConnectException {
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        postToCloud(headers, ApiUrlConstants.supportFilter, filterMessage);
    }

    /**
     * Like clearSpeakMessages, but without the content-URI notification; only the delete event is
     * posted when rows were removed.
     */
    @Override
    public void expireSpeakMessage(final String msgId) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                int result = sqLiteDatabase.delete(getTableName(), "_msg_id =? ", new String[]{msgId});
                if (result > 0) {
                    postDeleteEvent(msgId);
                }
            }
        });
    }

    /**
     * Loads a page of recommended messages for the classify given as message_id and caches them
     * under a flag derived from msgId, paging by a page number stored under a per-user key.
     */
    @Override
    public void replySpeakMessage(String message_id, String index, String msgId) throws HttpRequestStatusException, HttpException, ConnectException {
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);

        int page = 0;
        Pair<String, String> pair = null;
        // One paging key per user, shared by every classify and msgId passed to this method.
        String cacheKey = "_recommed_speakMessage" + userId;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        pair = syncTimeStore.getSyncPoint(cacheKey);
        // Index "0" always restarts at page 0; later pages take the page number from the stored
        // first value.
        if (TextUtils.equals(index, "0")) {
            page = 0;
        } else {
            page = ConvertUtil.stringToInt(pair.first);
        }
        // Skips the request only when the stored end marker is "true" and this is not the first
        // page, so a first-page load always goes out.
        if (!(TextUtils.equals(pair.second, "true") && !TextUtils.equals(index, "0"))) {
            List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
            ParamEntity paramEntity_limit = new ParamSendEntity();
            paramEntity_limit.setParaName("limit");
            paramEntity_limit.setContenBody(String.valueOf(10));
            paramEntities.add(paramEntity_limit);

            ParamEntity paramEntity_classifyId = new ParamSendEntity();
            paramEntity_classifyId.setParaName("cId");
            paramEntity_classifyId.setContenBody(String.valueOf(message_id));
            paramEntities.add(paramEntity_classifyId);

            ParamEntity paramEntity_index = new ParamSendEntity();
            paramEntity_index.setParaName("index");
            paramEntity_index.setContenBody(String.valueOf(page));
            paramEntities.add(paramEntity_index);

            // An empty msgId is sent as "-1", and that is also the flag stored below.
            if (TextUtils.isEmpty(msgId)) {
                msgId = "-1";
            }
            ParamEntity paramEntity_message_id = new ParamSendEntity();
            paramEntity_message_id.setParaName("messageId");
            paramEntity_message_id.setContenBody(String.valueOf(msgId));
            paramEntities.add(paramEntity_message_id);

            SpeakMsgResponse speakMsgResponse = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.studentSayRecommend, paramEntities, SpeakMsgResponse.class);
            if (speakMsgResponse.recommendMsgs != null) {
                if (speakMsgResponse.recommendMsgs.speaks != null) {
                    for (SpeakMessage speakMessage : speakMsgResponse.recommendMsgs.speaks) {
                        speakMessage.setClassifyId(ConvertUtil.stringToLong(message_id));
                        // For example, msgId "57" gives flag 57; an empty msgId gives -1.
                        speakMessage.flag = ConvertUtil.stringToInt(msgId, -1);
                    }
                }
                // Selects the cached rows of this flag with status 0; these rows are passed to
                // enqueueQueryFlagged together with the page.
                String where = "_status = 0 AND _flag =" + ConvertUtil.stringToInt(msgId, -1);
                // The last argument is true only for index "0".
                enqueueQueryFlagged(speakMsgResponse.recommendMsgs, cacheKey, ConvertUtil.stringToInt(index), syncTimeStore, where, SpeakMessageService.class, TextUtils.equals(String.valueOf(index), "0"));
            }
        }
    }

    /**
     * Loads the home hot list near the given coordinates. It replaces or extends the _flag = 100
     * rows and keeps the paging cursor under a per-user key.
     */
    @Override
    public void postSpeakMessage(final String index, final int limit, final String longitude, final String latitude) throws HttpRequestStatusException, HttpException, ConnectException {
        String userId = LoochaCookie.getLoochaUserId();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", userId);
        String gender;
        // The profile gender is swapped before sending: 1 is sent as 2 and 2 as 1. Any other
        // value, or a logged-out user, is sent as 0.
        if (LoochaCookie.isLoggedIn()) {
            if (CampusSettings.getSelfProfile().gender == 1) {
                gender = String.valueOf(2);
            } else if (CampusSettings.getSelfProfile().gender == 2) {
                gender = String.valueOf(1);
            } else {
                gender = String.valueOf(0);
            }
        } else {
            gender = String.valueOf(0);
        }
        Pair<String, String> pair = null;
        // Each user has an independent hot-list cursor.
        String cacheKey = "_home_speakmessage_hot_" + userId;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        pair = syncTimeStore.getSyncPoint(cacheKey);
        String max = null;
        String minId = null;
        String maxId = null;
        // The first page sends max = 1; later pages resume from the stored index (first) and min
        // (second).
        if (TextUtils.equals(index, "0")) {
            max = String.valueOf(1);
        } else {
            maxId = pair.first;
            minId = pair.second;
            // A stored index that converts to 0 marks the end of the list, so no request is sent.
            if (ConvertUtil.stringToInt(pair.first) == 0) {
                return;
            }
        }
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity paramEntity_limit = new ParamSendEntity();
        paramEntity_limit.setParaName("limit");
        paramEntity_limit.setContenBody(String.valueOf(limit));
        paramEntities.add(paramEntity_limit);

        ParamEntity paramEntity_mode = new ParamSendEntity();
        paramEntity_mode.setParaName("mode");
        paramEntity_mode.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntity_mode);

        ParamEntity paramEntity_lng = new ParamSendEntity();
        paramEntity_lng.setParaName("lng");
        paramEntity_lng.setContenBody(String.valueOf(longitude));
        paramEntities.add(paramEntity_lng);

        ParamEntity paramEntity_lat = new ParamSendEntity();
        paramEntity_lat.setParaName("lat");
        paramEntity_lat.setContenBody(String.valueOf(latitude));
        paramEntities.add(paramEntity_lat);

        ParamEntity paramEntity_gender = new ParamSendEntity();
        paramEntity_gender.setParaName("gender");
        paramEntity_gender.setContenBody(String.valueOf(gender));
        paramEntities.add(paramEntity_gender);

        ParamEntity paramEntity_version = new ParamSendEntity();
        paramEntity_version.setParaName("v");
        paramEntity_version.setContenBody(String.valueOf(1));
        paramEntities.add(paramEntity_version);

        // Example: after the first page the store holds index "-1", so the next call sends index 1
        // together with the stored min. From then on, the index returned by the server is sent.
        if (TextUtils.equals(index, "0")) {
            ParamEntity paramEntity_max = new ParamSendEntity();
            paramEntity_max.setParaName("max");
            paramEntity_max.setContenBody(String.valueOf(ConvertUtil.stringToLong(max)));
            paramEntities.add(paramEntity_max);
        } else {
            ParamEntity paramEntity_index = new ParamSendEntity();
            paramEntity_index.setParaName("index");
            // -1 is the first-page marker written below, and it is replaced by 1 here.
            if (ConvertUtil.stringToInt(maxId) != -1) {
                paramEntity_index.setContenBody(maxId);
            } else {
                paramEntity_index.setContenBody(String.valueOf(1));
            }
            paramEntities.add(paramEntity_index);

            ParamEntity paramEntity_min = new ParamSendEntity();
            paramEntity_min.setParaName("min");
            paramEntity_min.setContenBody(String.valueOf(ConvertUtil.stringToLong(minId)));
            paramEntities.add(paramEntity_min);
        }
        SchoolmateServerResponse response = queryFromCloud(headers, ApiUrlConstants.studentSay, paramEntities, SchoolmateServerResponse.class);
        if (response != null && response.recommendInfos != null) {
            RecommendInfos recommendInfos = response.recommendInfos;
            if (TextUtils.equals(index, "0")) {
                // The cursor is saved before the rows are written, so it advances even if the
                // queued write fails later.
                syncTimeStore.saveSyncPoint(NewDatabaseHelper.getInstance().getWritableDatabase(), cacheKey, String.valueOf(-1), String.valueOf(recommendInfos.min));
            } else {
                syncTimeStore.saveSyncPoint(NewDatabaseHelper.getInstance().getWritableDatabase(), cacheKey, String.valueOf(recommendInfos.index), String.valueOf(recommendInfos.min));
            }
            final List<SpeakMessage> speaks = response.recommendInfos.speaks;
            if (speaks != null && speaks.size() > 0) {
                // Filtering and writing happen in one queued task, so the ignore and recent lists
                // are read on the database thread.
                runOnDbThread(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        List<String> userIds = ProcessorFactory.getProcessor(HotMessageService.class).loadIgnoreList(String.valueOf(100));
                        List<String> speakIds = ProcessorFactory.getProcessor(HotMessageService.class).loadHotMessages(String.valueOf(100));
                        List<String> ids = ProcessorFactory.getProcessor(HotMessageService.class).loadRecentMessages(String.valueOf(100));
                        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                        if (TextUtils.equals(index, "0")) {
                            // A first-page load clears the old hot rows before inserting, so the
                            // list holds only the fresh page; later pages append.
                            sqLiteDatabase.delete(getTableName(), "_flag=?", new String[]{String.valueOf(100)});
                        }
                        for (SpeakMessage speakMessage : speaks) {
                            speakMessage.flag = 100;
                            // A message without genId gets the current time in milliseconds, and
                            // without an id it reuses that genId.
                            if (speakMessage.genId == null) {
                                speakMessage.genId = System.currentTimeMillis();
                            }
                            if (TextUtils.isEmpty(speakMessage.getId())) {
                                speakMessage.setId(String.valueOf(speakMessage.genId));
                            }
                            CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
                            // fillContentValues runs before the filter check because the check
                            // reads the userId, classify id and message id it fills in.
                            ContentValues contentValues = cacheSpeakMessage.fillContentValues(null, speakMessage);
                            // Skips messages from ignored users, messages whose classify id is on
                            // the hot list, and messages already seen recently.
                            if (userIds.contains(cacheSpeakMessage.userId) || speakIds.contains(cacheSpeakMessage.getClassifyId()) || ids.contains(cacheSpeakMessage.getMessageId())) {
                                continue;
                            }
                            // Upsert keyed on flag 100 and the id, so a message repeated in a
                            // later page updates its row instead of adding a second one.
                            DatabaseHelper2.upsert(sqLiteDatabase, getTableName(), contentValues, "_flag=? AND _id=?", new String[]{String.valueOf(100), cacheSpeakMessage.id});
                        }
                        notifyDataChanged();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Gathers the non-empty _msg_id values of every row and posts them as one IDEvent. The caller
     * owns the cursor and closes it.
     */
    private void collectMsgIds(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                List<String> ids = new ArrayList<String>();
                do {
                    String id = null;
                    // When the cursor has no _msg_id column, no id is read for that row.
                    int row = cursor.getColumnIndex("_msg_id");
                    if (row != -1) {
                        id = cursor.getString(row);
                    }
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                } while (cursor.moveToNext());
                if (!ids.isEmpty()) {
                    postDeleteEvents(ids);
                }
            }
        }
    }

    /**
     * Posts one id under the hot-info action; empty ids are ignored.
     */
    private void postDeleteEvent(String id) {
        if (!TextUtils.isEmpty(id)) {
            EventBus.getDefault().post(new IDEvent(BroadcastActions.waterfallHotInfoAction, id));
        }
    }

    /**
     * Posts the whole list in one event rather than one event per id.
     */
    private void postDeleteEvents(List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            EventBus.getDefault().post(new IDEvent(BroadcastActions.waterfallHotInfoAction, ids));
        }
    }
}
