/*
 * Keeps a local SQLite cache of feed entries in the "_waterfall" table and fills it from server
 * pages. Each public fetch method reads a stored sync pair under its own key, chooses a paging
 * cursor, and delegates to fetchWaterfallPage. That method builds the request, picks the first
 * non-null collection in the response, converts it into CacheWaterfall rows through WaterfallPage,
 * and hands them with the key and a SQL filter to enqueueQueryFlagged. Single-row writes go
 * through saveWaterfall, either directly or queued on the database thread, and observers learn of
 * changes through content-URI notifications and EventBus events.
 */
package com.teltano.loochadroid.campuscloud.mvp.service.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.PraiseCountEvent;
import com.teltano.loochadroid.model.WaterInfoEvent;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseWaterfall;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.HomeGuide;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.model.server.campus.NewHomePages;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaterfallProcessor extends NewBaseProcessor<CacheWaterfall> implements SpaceMessageWaterfallPresenter {

    /**
     * Sent as the "v" request parameter: nine for the home and hot feeds, ten for news and video
     * lists; the pair and group fetches pass null, so their requests carry no "v" at all.
     */
    private static final String VERSION_NINE = String.valueOf(9);
    private static final String VERSION_TEN = String.valueOf(10);

    /**
     * Converts a server page into cached waterfall rows; user entities of home pages are saved in the background.
     */
    private static class WaterfallPage extends CollectionBase<CacheWaterfall> {

        /**
         * Converted rows; getList is overridden to return this list instead of the parent's, so
         * callers see CacheWaterfall rows rather than the server objects.
         */
        private List<CacheWaterfall> items;

        /**
         * Copies the after, before and all paging markers unchanged, then converts each element
         * into a CacheWaterfall tagged with the given type, so every row of one page shares one
         * _type value.
         */
        public WaterfallPage(final CollectionBase collectionPage, int type) {
            super();
            setAfter(collectionPage.getAfter());
            setBefore(collectionPage.getBefore());
            setAll(collectionPage.getAll());
            items = new ArrayList<>();
            if (collectionPage instanceof NewHomePages) {
                List<NewHomePage> cloudPages = (List<NewHomePage>) collectionPage.getList();
                // Obtained on the calling thread and captured by the background task below, which
                // writes through this same handle.
                final SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                final List<UserInfo> userInfos = new ArrayList<UserInfo>();
                for (NewHomePage newHomePage : cloudPages) {
                    CacheWaterfall waterfall = new CacheWaterfall(type);
                    waterfall.parserElement(newHomePage);
                    if (newHomePage.entity != null) {
                        userInfos.add(newHomePage.entity);
                    }
                    items.add(waterfall);
                }
                // The task is scheduled only when at least one home page carried a user entity.
                // All users are saved in one transaction. If any save throws, the transaction ends
                // without being marked successful, so none of that batch is kept, and the error is
                // not reported.
                if (userInfos.size() > 0) {
                    DatabaseHelper2.execute(new Runnable() {
                        @Override
                        public void run() {
                            database.beginTransaction();
                            try {
                                for (UserInfo entity : userInfos) {
                                    ProcessorFactory.getProcessor(UserEntityProcessor.class).saveEntity(entity, database);
                                }
                                database.setTransactionSuccessful();
                            } catch (Exception e) {
                                return;
                            } finally {
                                database.endTransaction();
                            }
                        }
                    });
                }
            } else {
                // A null server list leaves items empty, which fetchWaterfallPage treats as
                // nothing to store.
                if (collectionPage.getList() != null) {
                    List<SpaceMessage> cloumnPages = (List<SpaceMessage>) collectionPage.getList();
                    for (SpaceMessage spaceMessage : cloumnPages) {
                        CacheWaterfall waterfall = new CacheWaterfall(type);
                        waterfall.parserElement(spaceMessage);
                        items.add(waterfall);
                    }
                }
            }
        }

        @Override
        public List<CacheWaterfall> getList() {
            return items;
        }
    }

    /**
     * Runs synchronously on the database handed in, unlike putEntity, which queues the same save
     * on the database thread.
     */
    @Override
    public void insertOrUpdate(CacheWaterfall entity, SQLiteDatabase writableDatabase) throws Exception {
        saveWaterfall(entity, writableDatabase);
    }

    @Override
    public void putEntity(CacheWaterfall entity) {
        saveWaterfallAsync(entity);
    }

    /**
     * Writes the live commendation count into _praised for every cached row with this info id,
     * whatever its type. It then notifies the waterfall URI and posts a PraiseCountEvent tagged
     * "INC_COUNT". All of this runs on the caller's thread.
     */
    public void onLoaded(SpaceMessage spaceMessage) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_praised", spaceMessage.realtimeInfo.commendation_count);
        database.update(getTableName(), values,
                "_info_id = ?",
                new String[]{spaceMessage.getMessageId()});
        notifyDataChanged();
        EventBus.getDefault().post(new PraiseCountEvent(spaceMessage.getMessageId(), "INC_COUNT"));
    }

    /**
     * Answers false for every id, so base-class logic never sees an entity as cached here.
     */
    @Override
    public boolean hasEntity(String id) {
        return false;
    }

    @Override
    public boolean isEntityDeleted(String id) {
        return false;
    }


    /**
     * Upsert keyed on the triple of info id, type and code type. If all three are non-empty and a
     * matching row exists, that row is updated; otherwise a new row is inserted. For example, a
     * message with info id 42 already cached as type 0 is updated when saved again as type 0, but
     * gets a second row when saved as type 9. A row missing any key part is always inserted. The
     * cursor is closed in finally, including on the early return after an update.
     */
    public void saveWaterfall(CacheWaterfall waterfall, SQLiteDatabase db) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues = waterfall.fillContentValues(contentValues, null);
        String infoId = contentValues.getAsString("_info_id");
        String type = contentValues.getAsString("_type");
        String codeType = contentValues.getAsString("_code_type");
        if (!TextUtils.isEmpty(infoId)
                && !TextUtils.isEmpty(type)
                && !TextUtils.isEmpty(codeType)) {
            String countField = "_info_id=? AND _type=? AND _code_type=?";
            String[] countArgs = new String[]{infoId, type, codeType};
            Cursor cursor = null;
            try {
                cursor = db.query(getTableName(), null, countField, countArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    String where = "_info_id=? AND _type=? AND _code_type=?";
                    db.update(getTableName(), contentValues, where, new String[]{infoId, type, codeType});
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.insert(getTableName(), null, contentValues);
    }

    /**
     * Deletes every row with this info id across all types and returns the number removed.
     * WaterInfoEvent is posted only when at least one row was deleted.
     */
    @Override
    public int saveToDatabase(String id, SQLiteDatabase sqLiteDatabase) {
        int result = sqLiteDatabase.delete(getTableName(),
                "_info_id=?",
                new String[]{id});
        if (result > 0) {
            postWaterInfoEvent(id);
        }
        return result;
    }

    /**
     * Notifies observers of waterfallQueryUri and reports success unconditionally.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.waterfallQueryUri, null);
        return true;
    }

    /**
     * On the database thread, a row whose disabled flag is the string "true" is deleted and any
     * other row is upserted. The type-specific notification runs in both cases.
     */
    public void saveWaterfallAsync(final CacheWaterfall waterfall) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                if ("true".equals(waterfall.getDisabled())) {
                    deleteEntity(waterfall, database);
                } else {
                    saveWaterfall(waterfall, database);
                }
                notifyWaterfallChanged(waterfall);
                return false;
            }
        };
        runOnDbThread(databaseTask);
    }


    /**
     * Only type 9 rows, the ones stored by fetchGroupSpacePage, trigger the young-feed URI; every
     * other type notifies nothing here.
     */
    public void notifyWaterfallChanged(CacheWaterfall waterfall) {
        if (waterfall.getType() == 9) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.waterfallYoungQueryUri, null);
        }
    }

    @Override
    public String getTableName() {
        return "_waterfall";
    }

    @Override
    public int fetchNewPage(String limit) throws ConnectException, HttpException, HttpRequestStatusException {
        // A limit of zero, or no stored second value, starts from the beginning with before set to
        // "1". Otherwise paging continues from the stored value; for example, limit "20" with a
        // stored second value of 500 sends before=500 and no after. The key here must match the
        // one passed to fetchWaterfallPage so the cursor saved there is read back next time.
        int queryLimit = ConvertUtil.stringToInt(limit);
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair("_waterfall_0");
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        return fetchWaterfallPage("_waterfall_0", queryLimit, before, after, null,
                VERSION_NINE, true, 0, null,
                paramMap, UrlConstant.homeNew);
    }

    @Override
    public int fetchHotPage(String limit) throws ConnectException, HttpException, HttpRequestStatusException {
        // The hot feed pages by index rather than by time. It resumes from the stored first value
        // only when limit is non-zero and a value exists; otherwise it restarts at index "0".
        int queryLimit = ConvertUtil.stringToInt(limit);
        String index = String.valueOf(0);
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair("_waterfall_1");
        if (queryLimit != 0 && !TextUtils.isEmpty(pair.first)) {
            index = pair.first;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        return fetchWaterfallPage("_waterfall_1", queryLimit, null, null, index,
                VERSION_NINE, false, 1, null,
                paramMap, UrlConstant.hotpageNew);
    }

    @Override
    public int fetchNewsPage(String classifyId, int type, String limit) throws ConnectException, HttpException, HttpRequestStatusException {
        int queryLimit = ConvertUtil.stringToInt(limit);
        String key = "_world_news_" + type + "_" + classifyId;
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair(key);
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        if (TextUtils.isEmpty(classifyId)) {
            paramMap.put("type", String.valueOf(type));
            return fetchWaterfallPage(key, queryLimit, before, after, null,
                    VERSION_TEN, false, type, null,
                    paramMap, UrlConstant.homepageNew);
        } else {
            paramMap.put("classifyId", classifyId);
            return fetchWaterfallPage(key, queryLimit, before, after, null,
                    VERSION_TEN, true, type, null,
                    paramMap, ApiUrlConstants.studentSayByClassify);
        }
    }

    /**
     * Video lists keep one cursor per type under "_video_list_new_" and use version ten without
     * the mode filter.
     */
    @Override
    public int fetchSpaceMessages(int type, String limit) throws ConnectException, HttpException, HttpRequestStatusException {
        int queryLimit = ConvertUtil.stringToInt(limit);
        String key = "_video_list_new_" + type;
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair(key);
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        return fetchWaterfallPage(key, queryLimit, before, after, null,
                VERSION_TEN, false, type, null,
                paramMap, UrlConstant.homepageVideo);
    }

    /**
     * Fetches message type 14 and stores it as type 8, the same type saveCacheSpaceMessage gives
     * the pair rows it builds locally.
     */
    @Override
    public int fetchPairPage(String limit) throws ConnectException, HttpException, HttpRequestStatusException {
        int queryLimit = ConvertUtil.stringToInt(limit);
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair("_waterfall_8");
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("message_type", String.valueOf(14));
        return fetchWaterfallPage("_waterfall_8", queryLimit, before, after, null,
                null, false, 8, null,
                paramMap, UrlConstant.homeNew2);
    }

    /**
     * The cursor is kept per message type and group. The extra filter limits the rows considered
     * to this group's owner id and message type. Both values are escaped with sqlEscapeString
     * because they are concatenated into SQL text.
     */
    @Override
    public int fetchGroupSpacePage(String limit, String groupId, String messageType) throws ConnectException, HttpException, HttpRequestStatusException {
        int queryLimit = ConvertUtil.stringToInt(limit);
        String key = "_waterfall_9_" + messageType + "_" + groupId;
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair(key);
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("message_type", messageType);
        paramMap.put("group_id", groupId);
        return fetchWaterfallPage(key, queryLimit, before, after, null,
                null, false, 9, " _owner_id=" + DatabaseUtils.sqlEscapeString(groupId) + " AND _message_type=" + DatabaseUtils.sqlEscapeString(messageType),
                paramMap, UrlConstant.groupMyspaceType);
    }

    /**
     * The sync key holds only the group and member, so different message types for the same pair
     * share one cursor. The filter matches the owner id and the publisher id.
     */
    @Override
    public int fetchGroupMemberSpacePage(String limit, String groupId, String messageType, String otherUserId) throws ConnectException, HttpException, HttpRequestStatusException {
        int queryLimit = ConvertUtil.stringToInt(limit);
        String key = "_waterfall_10_" + groupId + "_" + otherUserId;
        String after = null, before = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair(key);
        if (queryLimit == 0 || TextUtils.isEmpty(pair.second)) {
            before = String.valueOf(1);
        } else {
            after = pair.second;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("message_type", messageType);
        paramMap.put("group_id", groupId);
        paramMap.put("other_user_id", otherUserId);
        return fetchWaterfallPage(key, queryLimit, before, after, null,
                null, false, 10, " _owner_id=" + DatabaseUtils.sqlEscapeString(groupId) + " AND _publisher_id=" + DatabaseUtils.sqlEscapeString(otherUserId),
                paramMap, UrlConstant.groupPersonalMessageType);
    }

    /**
     * Returns the number of converted rows, or 0 when the response is null or has no recognised
     * collection. queryLimit does not set the request size; it is passed on and marks a refresh
     * when zero.
     */
    private int fetchWaterfallPage(String key, int queryLimit, String before, String after, String index, String version, boolean isFilterType, int type, String separateWhere, HashMap<String, String> params, UrlConstant urlConstant) throws ConnectException, HttpException, HttpRequestStatusException {
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        if (!TextUtils.isEmpty(index)) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("index");
            param.setContenBody(index);
            paramList.add(param);
        }
        // The before argument is sent under the name "after" and the after argument under
        // "before", so the names seen on the wire are the reverse of the local variables.
        if (!TextUtils.isEmpty(before)) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("after");
            param.setContenBody(before);
            paramList.add(param);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("before");
            param.setContenBody(after);
            paramList.add(param);
        }
        // The limit parameter is always sent and comes from getQueryLimitCount, not from the
        // caller's limit string.
        ParamEntity paramInfinite = new ParamSendEntity();
        paramInfinite.setParaName("limit");
        paramInfinite.setContenBody(String.valueOf(getQueryLimitCount()));
        paramList.add(paramInfinite);
        if (!TextUtils.isEmpty(version)) {
            ParamEntity param = new ParamSendEntity();
            param.setParaName("v");
            param.setContenBody(version);
            paramList.add(param);
        }
        // mode=1 is added only for fetchNewPage and the per-category news fetch, the two callers
        // that pass true.
        if (isFilterType) {
            ParamEntity ParamEntityType = new ParamSendEntity();
            ParamEntityType.setParaName("mode");
            ParamEntityType.setContenBody(String.valueOf(1));
            paramList.add(ParamEntityType);
        }
        CollectionBase collectionPage = null;
        ServerResponseWaterfall cloudWaterfall = queryFromCloud(params, urlConstant, paramList, ServerResponseWaterfall.class);
        // Collections are taken in the order home, area, myspace, then classifyInfo; the first
        // non-null one wins and the rest are ignored.
        if (cloudWaterfall != null) {
            if (cloudWaterfall.home != null) {
                collectionPage = cloudWaterfall.home;
            } else if (cloudWaterfall.area != null) {
                collectionPage = cloudWaterfall.area;
            } else if (cloudWaterfall.myspace != null) {
                collectionPage = cloudWaterfall.myspace;
            } else if (cloudWaterfall.classifyInfo != null) {
                final ClassifyInfo classifyInfo = cloudWaterfall.classifyInfo;
                if (classifyInfo != null) {
                    // Converts the category response into a NewHomePages whose numeric paging
                    // fields become strings, so WaterfallPage takes its home-page branch.
                    NewHomePages pages = new NewHomePages();
                    pages.setAfter(String.valueOf(classifyInfo.after));
                    pages.setBefore(String.valueOf(classifyInfo.before));
                    pages.setAll(String.valueOf(classifyInfo.all));
                    pages.setList(classifyInfo.newHomePages);
                    collectionPage = pages;
                    // The category list is saved asynchronously, and a failure there is only
                    // printed; the page is still returned and stored.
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
                }
            }

            if (collectionPage != null) {
                WaterfallPage waterfallPage = new WaterfallPage(collectionPage, type);
                // An empty page is never handed to enqueueQueryFlagged, so this method writes
                // neither rows nor sync data for the key.
                if (!waterfallPage.getList().isEmpty()) {
                    // For example, type 9 with group "g1" and message type "2" gives "_type=9 AND
                    // _owner_id='g1' AND _message_type='2'".
                    String waterfallField = "_type=" + type;
                    if (!TextUtils.isEmpty(separateWhere)) {
                        waterfallField += " AND " + separateWhere;
                    }
                    // The final argument tells enqueueQueryFlagged whether this was a refresh,
                    // meaning the limit was zero.
                    enqueueQueryFlagged(waterfallPage, key, queryLimit, SyncTimeStore.getInstance(), waterfallField, SpaceMessageWaterfallPresenter.class, queryLimit == 0);
                    // Space-message collections are also passed to the SpaceMessageCachePresenter
                    // processor. Home-page collections, including ones converted from
                    // classifyInfo, are not.
                    if (!(collectionPage instanceof NewHomePages) && collectionPage.getList() != null) {
                        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).applyQuery(collectionPage);
                    }
                }
                // Reports the converted row count, which is 0 when the server returned an empty
                // list.
                return waterfallPage.getList().size();
            }
        }
        return 0;
    }

    /**
     * The stored first value is read as epoch milliseconds. When it is recent, no request is made
     * and null is returned, as it is when the response is null. A non-blank value that is not a
     * number makes Long.parseLong throw.
     */
    @Override
    public HomeGuide getHomeGuide() throws ConnectException, HttpException, HttpRequestStatusException {
        HomeGuide ret = null;
        Pair<String, String> pair = SyncTimeStore.getInstance().getSyncPair("queryHomeGuideInfo");
        // the guide is fetched again at most once an hour
        if (CommonTextUtils.isBlank(pair.first) || System.currentTimeMillis() - Long.parseLong(pair.first) > 3600000L) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", LoochaCookie.getLoochaUserId());
            ServerResponseWaterfall cloudWaterfall = queryFromCloud(param, ApiUrlConstants.homeGuide, null, ServerResponseWaterfall.class);
            if (cloudWaterfall != null) {
                ret = cloudWaterfall.guide;
            }
        }
        return ret;
    }

    /**
     * Removes no rows. On the database thread it records the current time under the
     * queryHomeGuideInfo key through updateAfter.
     */
    @Override
    public void clearWaterfall() {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                SyncTimeStore.getInstance().updateAfter(DatabaseHelper2.getInstance().getWritableDatabase(), "queryHomeGuideInfo", String.valueOf(System.currentTimeMillis()), null);
            }
        });
    }

    @Override
    public void saveCacheSpaceMessage(CacheSpaceMessage message) {
        // Only pair messages are stored; anything else is ignored. The row is typed 8 and its id
        // and info id are both parsed from the message id string. It is saved synchronously
        // through NewDatabaseHelper rather than DatabaseHelper2, and any exception is only
        // printed.
        if (message.isPairMessage()) {
            CacheWaterfall waterfall = new CacheWaterfall(8);
            waterfall.ownerId = message.getOwner_id();
            waterfall.setId(ConvertUtil.stringToInt(message.getMessage_id()));
            waterfall.setInfoId(ConvertUtil.stringToLong(message.getMessage_id()));
            waterfall.spaceType = message.getSpace_type();
            waterfall.setMessageType(message.getMessage_type());
            waterfall.setPublisher(message.getPublisher());
            waterfall.setImage(message.getMessage_content().getThumb());
            waterfall.setTitle(message.getTitle());
            waterfall.setComment(ConvertUtil.stringToInt(message.shareInfo.commentCount));
            waterfall.setPraised(ConvertUtil.stringToInt(message.shareInfo.likeCount));
            waterfall.setVisitCount(ConvertUtil.stringToInt(message.shareInfo.shareCount));
            waterfall.setTime(message.getUpdate_time());
            waterfall.parserElement(message);
            try {
                saveWaterfall(waterfall, NewDatabaseHelper.getInstance().getWritableDatabase());
                notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows for this info id are not deleted. Each row's buffered data has isPair set to "true" and
     * is rewritten as UTF-8 JSON, matched by _id. Reads go through DatabaseHelper2 and writes
     * through NewDatabaseHelper. Observers are notified only when at least one row was found.
     * Errors are printed, and the cursor is closed in finally.
     */
    @Override
    public void removeCache(String infoId) {
        String where = "_info_id=?";
        String[] whereArgs = new String[]{infoId};
        Cursor query = null;
        try {
            query = DatabaseHelper2.getInstance().getWritableDatabase().query(getTableName(), null, where, whereArgs, null, null, null);
            if (query != null && query.moveToFirst()) {
                do {
                    CacheWaterfall waterfall = new CacheWaterfall(query);
                    waterfall.getBufData().isPair = String.valueOf(true);
                    ContentValues values = new ContentValues();
                    values.put("_info_id", ConvertUtil.stringToLong(infoId));
                    values.put("_buf_data", JsonUtil.getJsonByte(waterfall.getBufData(), "UTF-8"));
                    NewDatabaseHelper.getInstance().getWritableDatabase().update(getTableName(), values, "_id=?", new String[]{waterfall.getId()});
                } while (query.moveToNext());
                notifyDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    @Override
    public int getWaterfallCount() {
        int count = 1;
        Cursor query = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[]{"_top"}, null, null, null, null, "_top DESC", String.valueOf(1));
        if (query != null) {
            if (query.moveToFirst()) {
                count = 1 + query.getInt(0);
            }
            query.close();
        }
        return count;
    }

    /**
     * Static, so deletion code can call it directly. It does nothing for an empty or null id.
     */
    public static void postWaterInfoEvent(String infoId) {
        if (!TextUtils.isEmpty(infoId)) {
            EventBus.getDefault().post(new WaterInfoEvent(BroadcastActions.waterfallInfoAction, infoId, true));
        }
    }
}
