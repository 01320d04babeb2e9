/*
 * Caches campus theme lists and theme details in the local SQLite tables _theme and _theme_detail
 * and keeps them in step with the server. getThemeStatus and listThemes fetch server pages and
 * keep a per-query pair of (next index, all-loaded flag) in an in-memory StringPairCache. A later
 * page request therefore resumes from the stored index, or stops early once everything is loaded.
 * Local actions such as likes, comments, commendations and shares rewrite rows in one or both
 * tables, many of them as tasks on the database thread, and then call notifyDataChanged so
 * observers of the theme URIs reload. Some actions also forward the change to the space-message
 * and speak-message processors obtained from ProcessorFactory.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeTopProcessor;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RewardCount;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseTheme;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.ThemeMessage;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.SayMediaBuilder;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processor for ThemeTop rows in the _theme table. The paging state in cache belongs to this
 * instance, so follow-up page requests only resume correctly on the same processor object.
 */
public class ThemeProcessor extends NewBaseProcessor<ThemeTop> implements ThemeService<ThemeTop> {
    /**
     * Maps a query key to a pair of (next page index, all-loaded flag as text). The keys are built
     * from the tag and type, or from the relative-query arguments, so each list pages on its own.
     */
    private StringPairCache cache = new StringPairCache();

    @Override
    public String getTableName() {
        return "_theme";
    }

    @Override
    public boolean notifyDataChanged() {
        // Notifies the hot, list and detail URIs together, because most writes here touch _theme,
        // _theme_detail or both.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeHotQueryUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeQueryUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeDetailQueryUri, null);
        return true;
    }

    @Override
    public void insertOrUpdate(ThemeTop theme, SQLiteDatabase db) throws Exception {
        // fillContentValues fills the values from the ThemeTop and sets the type on _theme. A
        // negative type skips the write entirely. The upsert key is message id plus type, so the
        // same message can be cached once for each list type.
        final CacheTheme _theme = new CacheTheme();
        ContentValues values = _theme.fillContentValues(null, theme);
        if (_theme.getType() >= 0)
            DatabaseHelper2.upsert(db, getTableName(), values, "_message_id=? AND _type=?", new String[]{_theme.messageId, String.valueOf(_theme.getType())});
    }

    @Override
    public void addThemeComment(CampusNewComment comment) {
        // Ignores a comment with no message id, or one with neither content nor realtime info. &&
        // binds tighter than ||, so the last two checks form a single condition.
        if (comment == null || TextUtils.isEmpty(comment.message_id) || comment.content == null && comment.realtimeInfo == null) {
            return;
        }
        // The ThemeMessage and reward are taken on the caller's thread, so the task only captures
        // final values.
        final ThemeMessage themeMessage = new ThemeMessage(comment);
        final RewardCount rewardCount = comment.reward;
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                // A content delete field equal to the text "true" marks a removed comment, and its
                // detail row is deleted by id. Otherwise the detail row is written whole.
                if (themeMessage.content != null && "true".equals(themeMessage.content.delete)) {
                    db.delete("_theme_detail", "_id=?", new String[]{themeMessage.getId()});
                } else {
                    CacheThemeDetail localThemeDetail = new CacheThemeDetail();
                    // The reward is set on the detail before fillContentValues, so it goes into
                    // the same row.
                    if (rewardCount != null) {
                        localThemeDetail.rewardCount = rewardCount;
                    }
                    db.replace("_theme_detail", null, localThemeDetail.fillContentValues(null, themeMessage));
                }
                notifyDataChanged();
                return false;
            }
        };
        // The task runs with transaction mode 0, which is set before the task is queued.
        task.setTransactionMode(0);
        runOnDbThread(task);
    }

    @Override
    public int deleteById(String messageId, SQLiteDatabase db) throws Exception {
        // Deletes the detail row first but returns only the count of _theme rows removed. A caller
        // sees 0 when the message had no list row, even if a detail row was deleted.
        db.delete("_theme_detail", "_id=?", new String[]{messageId});
        return db.delete(getTableName(), "_message_id=?",
                new String[]{messageId});
    }

    @Override
    public void deleteTheme(final String messageId) {
        // Runs synchronously on the calling thread rather than as a database task. It adds one to
        // _comment_count of the detail row with this id.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        db.execSQL("UPDATE _theme_detail SET _comment_count = _comment_count + 1 WHERE _id =? ", new Object[]{messageId});
        notifyDataChanged();
        SpaceMessageCachePresenter spaceMessageCachePresenter = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
        // Space-message observers are notified only when that processor already holds an entity
        // for this message.
        if (spaceMessageCachePresenter.hasEntity(messageId)) {
            spaceMessageCachePresenter.notifyDataChanged();
        }
    }


    // 当前表最小 id 为负时返回其减一，否则返回 -1
    public int nextLocalId() {
        // Orders by _id ascending with limit 1, so the first row holds the smallest id. Example:
        // ids -3, 5, 10 give -4; ids 2 and 5 give -1; an empty table or a null cursor also gives
        // -1.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = db.query(getTableName(), new String[]{"_id"}, null, null,
                null, null, "_id", String.valueOf(1));
        if (cursor == null)
            return -1;
        int nextId = -1;
        if (cursor.moveToFirst())
            nextId = cursor.getInt(0) >= 0 ? -1 : cursor.getInt(0) - 1;
        cursor.close();
        return nextId;
    }

    @Override
    public void insertElement(final CacheElement element) {
        // Elements of other types are ignored. The publish runs as a database task, not on the
        // caller's thread.
        if (element instanceof CacheThemeDetail) {
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    publishDetail((CacheThemeDetail) element);
                    return false;
                }
            });
        }
    }

    private void publishDetail(CacheThemeDetail theme) {
        SpeakMessage speakMessage = new SpeakMessage();
        // genId is the current number of pending speak messages.
        speakMessage.genId = (long) ProcessorFactory.getProcessor(SpeakMessageService.class).countPendingSpeak();

        UserInfo info = new UserInfo();
        // The author fields come from the signed-in profile, which is fetched again for each
        // field.
        info.name = CampusSettings.getSelfProfile().name;
        info.id = CampusSettings.getSelfProfile().user_id;
        info.avatar = CampusSettings.getSelfProfile().avatar;
        info.schoolName = CampusSettings.getSelfProfile().school;
        speakMessage.user = info;
        //该空间的所有者id
        speakMessage.spaceOwnerId = ConvertUtil.stringToLong(theme.getOwner_id());
        speakMessage.mType = theme.getMessage_type();
        speakMessage.setId(theme.getMessage_id());
        CacheThemeDetail.ThemeContent o = theme.getMessage_content();
        // The message content is read without a null check, so the detail must carry content.
        List<MContent> list = o.getContents();
        SayMedia media = null;
        // If building the media fails, the error is logged and the message goes on without media,
        // photo count or text.
        try {
            media = SayMediaBuilder.buildSayMedia(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (media != null) {
            speakMessage.media = media;
            speakMessage.photoCount = media.photoCount;
            speakMessage.message = media.message;
        }
        speakMessage.status = theme.getStatus();
        speakMessage.classifyId = theme.tagId;
        speakMessage.time = theme.getCreate_time();
        speakMessage.fail_job_id = theme.getFail_job_id();
        // The flag is inverted: an anonymous theme gives 0, otherwise 1.
        speakMessage.anony = theme.anonymous ? 0 : 1;
        speakMessage.template = theme.template;
        // flag is always set to 2 for messages built here.
        speakMessage.flag = 2;
        // If the speak service reports this message id as existing, the message is sent again.
        // Otherwise it is only stored as a new entity.
        if (ProcessorFactory.getProcessor(SpeakMessageService.class).exists2(theme.getMessage_id())) {
            ProcessorFactory.getProcessor(SpeakMessageService.class).sendSpeakMessage(speakMessage);
        } else {
            ProcessorFactory.getProcessor(SpeakMessageService.class).putEntity(speakMessage);
        }
        // The loading state is cleared after either path.
        ProcessorFactory.getProcessor(SpeakMessageService.class).setSpeakLoading(false, false);
    }

    @Override
    public void updateElement(final CacheElement element, String messageId) {
        if (element instanceof CacheThemeDetail) {
            final CacheThemeDetail detail = (CacheThemeDetail) element;
            // Details with tagId 1 are never copied into the list table.
            if (detail.tagId != 1) {
                runOnDbThread(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        CacheTheme theme = new CacheTheme();
                        theme.fromThemeDetail(detail);
                        ContentValues values = theme.fillContentValues(null, null);
                        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                        // Each call inserts a new row with type 1 and a fresh negative local id
                        // rather than updating a row. nextLocalId runs inside the same database
                        // task, so consecutive calls on an empty table give -1, then -2.
                        values.put("_id", nextLocalId());
                        values.put("_type", 1);
                        db.insert(getTableName(), null, values);
                        notifyDataChanged();
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void likeTheme(final String messageId) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                // The SQL increments _click itself, so the result does not depend on a count read
                // earlier.
                db.execSQL("UPDATE " + getTableName() + " SET _click = _click + 1 WHERE _message_id =? ", new Object[]{messageId});
                notifyDataChanged();
                return false;
            }
        };
        task.setTransactionMode(0);
        runOnDbThread(task);
    }

    @Override
    public Pair<Integer, Boolean> getThemeStatus(String after, long tagId, int type) throws HttpRequestStatusException, HttpException, ConnectException {
        // The paging argument is converted to an int. 0 means a first-page request, and any other
        // value means a follow-up.
        int queryType = ConvertUtil.stringToInt(after);
        String cacheKey = "_theme_List_" + tagId + "_" + type;
        Pair pair = cache.get(cacheKey);
        String previous = pair != null ? (String) pair.first : null;
        String previousAll = pair != null ? (String) pair.second : null;
        // A first page, or a key with no stored index, restarts at index "0" and keeps the stored
        // flag. For a follow-up with a stored index, a stored flag of "true" returns (0, true)
        // with no request. Example: the key holds ("20", "false") and after is "1", so the request
        // is sent with index 20.
        if (queryType == 0 || TextUtils.isEmpty(previous)) {
            previous = "0";
        } else {
            if (TextUtils.isEmpty(previousAll)) {
                previousAll = "false";
            }
            if (TextUtils.isEmpty(previous)) {
                return new Pair<>(0, "true".equals(previousAll));
            } else {
                if ("true".equals(previousAll)) {
                    return new Pair<>(0, true);
                }
            }
        }
        // The pair is stored before the request. enqueueQueryFlagged later receives the same cache
        // and key together with the query type.
        cache.putPair(cacheKey, previous, previousAll);
        Map<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> list = new ArrayList<>();
        ParamEntity beforeEntity = new ParamSendEntity();
        beforeEntity.setParaName("index");
        beforeEntity.setContenBody(previous);
        list.add(beforeEntity);
        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("limit");
        limitEntity.setContenBody(String.valueOf(getQueryLimitCount()));
        list.add(limitEntity);
        ParamEntity tagEntity = new ParamSendEntity();
        tagEntity.setParaName("tag");
        tagEntity.setContenBody(String.valueOf(tagId));
        list.add(tagEntity);
        // Type 1 adds city=1. City lists are cached under their own key and their own _type rows.
        if (type == 1) {
            ParamEntity type1 = new ParamSendEntity();
            type1.setParaName("city");
            type1.setContenBody("1");
            list.add(type1);
        }
        ServerResponseTheme responseTheme = queryFromCloud(headers, ApiUrlConstants.themeList, list, ServerResponseTheme.class);
        Pair<Integer, Boolean> result;
        if (responseTheme != null && responseTheme.themes != null) {
            // The requested type is stamped on the response before it is queued. whereExtra, built
            // from the tag and type, is passed along with it.
            responseTheme.themes.type = type;
            String whereExtra = "_tag_id=" + tagId + " AND _type=" + type;
            enqueueQueryFlagged(responseTheme.themes, cacheKey, queryType, cache, whereExtra, ThemeService.class, true);
            // The result is (number of themes in this page, server all flag). A null theme list
            // counts as 0, and the text flag is converted by stringToBoolean.
            result = new Pair<>(
                    responseTheme.themes.themes != null ? responseTheme.themes.themes.size() : 0,
                    ConvertUtil.stringToBoolean(responseTheme.themes.getAll()));
        } else {
            // A null response or a null body gives (0, false).
            result = new Pair<>(0, false);
        }
        return result;
    }

    @Override
    public List<CacheTheme> listThemes(String messageId, List<String> messageIds, String before, int limit) throws HttpRequestStatusException, HttpException, ConnectException {
        List<CacheTheme> listThemes = new ArrayList<>();
        int queryType = ConvertUtil.stringToInt(before);
        // Tag ids are joined with commas. A null or empty list becomes null, which appears as
        // "null" in the cache key.
        String ids = messageIds == null || messageIds.isEmpty() ? null : TextUtils.join(",", messageIds);
        String cacheKey = "_theme_relative_" + messageId + "_" + ids;
        Pair pair = cache.get(cacheKey);
        String previous = pair != null ? (String) pair.first : null;
        String all = pair != null ? (String) pair.second : null;
        // A follow-up for a key whose stored flag is true returns an empty list without a request.
        if (queryType == 0 || TextUtils.isEmpty(previous)) {
            previous = "0";
        } else {
            if (ConvertUtil.stringToBoolean(all)) {
                return listThemes;
            }
        }
        // Keeps or resets the pair before the call. After a response, the pair is replaced with
        // the server's after index and all flag, so the next follow-up resumes from there.
        cache.putPair(cacheKey, previous, all);
        Map<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            ParamEntity type = new ParamSendEntity();
            type.setParaName("tags");
            type.setContenBody(ids);
            list.add(type);
        }
        if (!TextUtils.isEmpty(messageId)) {
            ParamEntity type = new ParamSendEntity();
            type.setParaName("message_id");
            type.setContenBody(messageId);
            list.add(type);
        }
        ParamEntity before1 = new ParamSendEntity();
        before1.setParaName("index");
        before1.setContenBody(previous);
        list.add(before1);
        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("limit");
        limitEntity.setContenBody(String.valueOf(limit));
        list.add(limitEntity);
        ServerResponseTheme responseTheme = queryFromCloud(headers, ApiUrlConstants.themeTopicRelative, list, ServerResponseTheme.class);
        if (responseTheme != null && responseTheme.themes != null) {
            // Each server item is parsed into a CacheTheme and returned. Nothing here writes these
            // themes to the database.
            for (ThemeTop themes : responseTheme.themes.getList()) {
                CacheTheme theme = new CacheTheme();
                theme.parserElement(themes);
                listThemes.add(theme);
            }
            cache.putPair(cacheKey, responseTheme.themes.getAfter(), responseTheme.themes.getAll());
        }
        return listThemes;
    }

    @Override
    public void hideTheme(String messageId) {
        // Runs synchronously on the calling thread. It adds one to the detail row's share count
        // and sets _shared to 'true', then adds one to _share in the list row.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        db.execSQL("UPDATE _theme_detail SET _share_count = _share_count + 1 , _shared= 'true' WHERE _id =? ", new Object[]{messageId});
        db.execSQL("UPDATE _theme SET _share = _share + 1  WHERE _message_id =? ", new Object[]{messageId});
        notifyDataChanged();
        SpaceMessageCachePresenter spaceMessageCachePresenter = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
        // Afterwards the message is evicted from the space-message cache.
        spaceMessageCachePresenter.evictSpaceMessage(messageId);
    }

    /**
     * Writes count as an absolute value, not an increment, into both tables and marks the theme
     * commended in each. The same values are then pushed to the space-message cache as realtime
     * info.
     */
    public void increaseCommendation(String messageId, int count) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_commendation_count", count);
        values.put("_commended", String.valueOf(true));
        db.update("_theme_detail", values, "_id =? ", new String[]{messageId});
        ContentValues contentValues = new ContentValues();
        contentValues.put("_praise", count);
        contentValues.put("_praised", String.valueOf(true));
        db.update("_theme", contentValues, "_message_id =? ", new String[]{messageId});
        notifyDataChanged();
        SpaceRealtimeInfo spaceRealtimeInfo = new SpaceRealtimeInfo();
        spaceRealtimeInfo.commendation_flag = String.valueOf(true);
        spaceRealtimeInfo.commendation_count = String.valueOf(count);
        updateRealtime(messageId, spaceRealtimeInfo);
    }

    /**
     * Wraps the realtime info in a new SpaceMessage that carries only the id and that info, and
     * hands it to onLoaded.
     */
    public void updateRealtime(String messageId, SpaceRealtimeInfo spaceRealtimeInfo) {
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.setId(messageId);
        spaceMessage.realtimeInfo = spaceRealtimeInfo;
        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).onLoaded(spaceMessage);
    }

    @Override
    public void publishTheme(String messageId) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("message_id", messageId);
        // Posts to the praise endpoint with the message id in the headers and version=1 as a
        // parameter.
        UrlConstant url = UrlConstant.praiseSpaceMessage;
        List<ParamEntity> list = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("version");
        paramEntity.setContenBody(String.valueOf("1"));
        list.add(paramEntity);
        ServerResponseCreditMessage responseCreditMessage = postToCloud(headers, url, null, list, ServerResponseCreditMessage.class);
        if (responseCreditMessage != null && responseCreditMessage.creditCount != null) {
            try {
                // A non-numeric count throws, and the exception is logged. A count of zero or less
                // leaves both tables unchanged.
                int count = Integer.parseInt(responseCreditMessage.creditCount.count);
                if (count > 0) {
                    increaseCommendation(messageId, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void cacheTheme(final CacheTheme theme) {
        // The table update runs later as a database task, while the ThemeTopProcessor save below
        // runs at once on the caller's thread.
        if (theme != null && !TextUtils.isEmpty(String.valueOf(theme.getId()))) {
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = theme.fillContentValues(null, null);
                    // Only updates an existing row matched by message id. If no row matches,
                    // nothing is inserted.
                    db.update(getTableName(), values, "_message_id=?",
                            new String[]{String.valueOf(theme.messageId)});
                    notifyDataChanged();
                    return false;
                }
            });
            ProcessorFactory.getProcessor(ThemeTopProcessor.class).saveTheme(theme);
        }
    }

    @Override
    public void unlikeTheme(final String messageId) {
        // Takes a plain Runnable for the database thread rather than a DatabaseTask. Observers are
        // notified only when at least one row was deleted.
        postToDbThread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                int count = db.delete(getTableName(), "_message_id =? ", new String[]{messageId});
                if (count > 0)
                    notifyDataChanged();
            }
        });
    }

    @Override
    public void updateTheme(String messageId, String tagId) {
        // Deletes list rows whose _tag_id and _userid both match. The messageId argument is bound
        // to _userid.
        deleteWhere("_tag_id=? AND _userid=?", new String[]{tagId, messageId});
    }
}
