/*
 * Stores community chat messages in the _community_msg table and pulls them from the community
 * message list endpoint. Newer pages are requested with an after cursor and older ones with a
 * before cursor. Both cursors are kept in SyncTimeProcessor under _community_msg_<community>, and
 * pages are handed to enqueueQuery. Messages parsed from JSON by fetchMessage are flagged forAsync
 * before putEntity, and for those saveMessage advances the after cursor only when their floor
 * directly follows the highest stored floor. fetchUnreadHistory starts a HistoryLoader that pages
 * backwards to fill older messages. Delete, disable and read actions update rows and notify the
 * message and school community Uris.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BannerResponse;
import com.teltano.loochadroid.model.server.CommunityMessage;
import com.teltano.loochadroid.model.server.CommunityResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.Logger2;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群消息Provider
 */
public class MessageProcessor extends NewBaseProcessor implements CommunityMessageApi<CommunityMessage> {

    @Override
    protected Class getEntityClass() {
        return CommunityMessage.class;
    }

    @Override
    public void insertOrUpdate(ServerEntity entity, SQLiteDatabase db) throws Exception {
        // Every row written here goes through saveMessage, so its floor check and notification
        // step apply too.
        saveMessage((CommunityMessage) entity, db);
    }

    /**
     * The page size that fetchMessagePage and HistoryLoader ask for, as the chat screen reads it.
     */
    public static final int pageSize = PAGE_SIZE;

    @Override
    public void onLoaded(Object message) {
        notifyIfNeeded((CommunityMessage) message);
    }

    @Override
    public void onLoaded(CommunityMessage message) {
        notifyIfNeeded(message);
    }

    @Override
    public boolean hasEntity(String messageId) {
        return exists2(messageId);
    }

    @Override
    public boolean isEntityDeleted(String messageId) {
        return !exists2(messageId);
    }

    @Override
    public ServerEntity loadEntityById(String results) {
        return fetchMessage(results);
    }

    @Override
    public Object fromJson(String message) {
        return fetchMessage(message);
    }

    /**
     * Synchronized on this processor, so parsing, putEntity and the latest-id preference are done
     * for one message at a time. Any exception is printed and not rethrown; the caller gets
     * whatever was parsed before it, or null when parsing failed.
     */
    public synchronized CommunityMessage fetchMessage(String message) {
        CommunityMessage msg = null;
        try {
            Logger2.log("CircleMsg", message);
            msg = JsonUtil.getObject(message, CommunityMessage.class);
            if (msg != null) {
                msg.forAsync = true;
                putEntity((ServerEntity) msg);
            }
            SystemUtil.setLongPreference(LoochaApplication.getInstance(), "key_circle_latest_commnuity_message", Long.valueOf(msg.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
       return msg;
    }

    public void notifyIfNeeded(CommunityMessage msg) {
        // Posts the circle notification only when the notify flag is absent or 1 and msg.id
        // differs from the current user id; a null message or id posts nothing.
        if (msg != null && msg.id != null && !msg.id.equals(LoochaCookie.getLoochaUserId()) && (msg.notify == null || msg.notify == 1)) {
            NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_ID_CIRCLE);
        }
    }

    @Override
    public String getTableName() {
        return "_community_msg";
    }

    @Override
    public boolean notifyDataChanged() {
        // Both Uris are notified, so observers of either re-query after any message change.
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.messageUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.schoolCommunityUri, null);
        return false;
    }

    private int queryMaxFloor(SQLiteDatabase db, String community) {
        // Reads the highest _floor for the community by sorting descending with a limit of 1; -1
        // when the community has no rows.
        Cursor cursor = db.query(getTableName(), new String[]{"_floor"}, "_community_id=?", new String[]{community}, null, null, "_floor DESC", String.valueOf(1));
        int floor = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                floor = cursor.getInt(0);
            }
            cursor.close();
        }
        return floor;
    }

    public void saveMessage(CommunityMessage message, SQLiteDatabase db) throws Exception {
        // The maximum must be read before the upsert; read afterwards, it would already include
        // this message's floor and the +1 check below could not match.
        int maxFloor = -1;
        if (message.forAsync) {
            maxFloor = queryMaxFloor(db, message.communityId);
        }
        CircleMessage cacheBean = new CircleMessage();
        ContentValues cv = cacheBean.toContentValues(null, message);
        DatabaseHelper2.upsert(db, getTableName(), cv);
        if (message.forAsync && message.floor != null) {
            // The cursor moves only for an unbroken sequence: with 41 as the highest stored floor,
            // floor 42 sets the cursor to this message's id, while floor 45 leaves it, so the next
            // after-request still starts below the gap. An empty community gives -1, so floor 0
            // advances it.
            if (maxFloor + 1 == message.floor) {
                String key = "_community_msg_" + message.communityId;
                SyncTimeProcessor.getInstance().save(db, key, message.getId(), null);
            }
        }
        // Same condition as notifyIfNeeded, but the stored CircleMessage is passed to
        // addNotification instead of posting right away.
        if (message.id != null && !message.id.equals(LoochaCookie.getLoochaUserId()) && (message.notify == null || message.notify == 1)) {
            NotifyManager.getInstance().addNotification(cacheBean);
        }
    }

    @Override
    public void updateMessage(CacheElement data, final String messageId) {
        // Does nothing unless data is a CircleMessage and messageId is non-empty; the database
        // work runs through runOnDbThread.
        if (data instanceof CircleMessage && !TextUtils.isEmpty(messageId)) {
            final CircleMessage cache = (CircleMessage) data;
            runOnDbThread(new DatabaseTasks.DatabaseTask() {

                @Override
                public boolean execute() throws Exception {
                    int count = 0;
                    try {
                        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                        // When the entry carries a different id and a row with that id already
                        // exists, the row under messageId is deleted instead of updated, so no
                        // second row takes the same _id.
                        if (!TextUtils.equals(cache.messageId, messageId)) {
                            Cursor cursor = db.query(getTableName(), null, "_id=?", new String[]{cache.messageId}, null, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    count = db.delete(getTableName(), "_id=?", new String[]{messageId});
                                    cursor.close();
                                    return false;
                                }
                                cursor.close();
                            }
                        }
                        // Otherwise the row under messageId takes the entry's values, including
                        // its id when it differs.
                        ContentValues cv = cache.toContentValues(null, null);
                        count = db.update(getTableName(), cv, "_id=?", new String[]{messageId});
                        return false;
                    } finally {
                        // Observers are notified only when a row was actually deleted or updated.
                        if (count > 0)
                            notifyDataChanged();
                    }
                }
            });
        }
    }

    @Override
    public void fetchMessagePage(String pageIndex, String community) throws ConnectException, HttpException, HttpRequestStatusException {
        int reload = ConvertUtil.stringToInt(pageIndex);
        String key = "_community_msg_" + community;
        Pair<String, String> timePair = SyncTimeProcessor.getInstance().getAfterAndBefore(key);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", community);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        // Example: with cursors ("m50", "m10"), pageIndex "0" sends after=m50 and "1" sends
        // before=m10; with no cursors stored, after=1 is sent.
        if (reload == 0 || TextUtils.isEmpty(timePair.second)) {
            ParamSendEntity param1 = new ParamSendEntity();
            param1.setParaName("after");
            param1.setContenBody(TextUtils.isEmpty(timePair.first) ? "1" : timePair.first);
            params.add(param1);
        } else {
            ParamSendEntity param2 = new ParamSendEntity();
            param2.setParaName("before");
            param2.setContenBody(timePair.second);
            params.add(param2);
        }
        ParamSendEntity param3 = new ParamSendEntity();
        param3.setParaName("limit");
        param3.setContenBody(String.valueOf(PAGE_SIZE));
        params.add(param3);
        BannerResponse response = queryFromCloud(headers, CommunityUrl.messageList, params, BannerResponse.class);
        if (response != null && response.cmessages != null) {
            // A banner id in the response updates the community's banner, image, text and task
            // count through the member processor.
            if (response.cmessages.bannerId != null) {
                CommunityMemberApi api = ProcessorFactory.getProcessor(CommunityMemberApi.class);
                api.updateBanner(community, response.cmessages.bannerId, response.cmessages.bannerImg, response.cmessages.bannerMsg, response.cmessages.taskCount);
            }
            // The where clause scopes enqueueQuery to this community's rows, and the parsed page
            // index goes along as reload.
            String where = "_community_id=" + community;
            enqueueQuery(response.cmessages, key, reload, SyncTimeProcessor.getInstance(), where, CommunityMessageApi.class);
        }
    }

    @Override
    public void markMessagesRead(String community) throws ConnectException, HttpException, HttpRequestStatusException {
        int maxFloor = queryMaxFloor(DatabaseHelper2.getInstance().getReadableDatabase(), community);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", community);
        List<ParamEntity> params = new ArrayList<>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("floor");
        if (maxFloor == -1) {
            param.setContenBody(String.valueOf(0));
        } else {
            param.setContenBody(String.valueOf(maxFloor));
        }
        params.add(param);
        queryFromCloud(headers, CommunityUrl.messageRead, params, CommunityResponse.class);
        CommunityMemberApi api = ProcessorFactory.getProcessor(CommunityMemberApi.class);
        if(maxFloor == -1) {
            maxFloor = 0;
        }
        api.setReadFloor(community, String.valueOf(maxFloor));
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.schoolCommunityUri, null);
    }

    @Override
    public void fetchUnreadHistory(final String community, int floor) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        int maxFloor = queryMaxFloor(db, community);
        if (maxFloor > 0 && maxFloor > floor) {
            // Only runs when stored floors reach above floor; the oldest row with a real floor
            // (not -1) is the message to page back from.
            Cursor cursor = db.query(getTableName(), new String[]{"_id", "_floor"}, "_community_id=? AND _floor<>-1", new String[]{community}, null, null, "_floor", String.valueOf(1));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String msgId = cursor.getString(0);
                    int sinceFloor = cursor.getInt(1);
                    // For example, stored floors 80 to 100 with floor 70 give 80 + 70 − 100 = 50
                    // messages to load before the floor-80 message; floor 10 gives −10 and nothing
                    // is loaded.
                    int diff = sinceFloor + floor - maxFloor;
                    if (diff > 0) {
                        BackgroundExecutor.getInstance().execute(new HistoryLoader(community, msgId, diff));
                    }
                }
                cursor.close();
            }
        }
    }

    @Override
    public void setMessageDisabled(final String messageId, final int disabled) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                CircleMessage cache = new CircleMessage();
                cache.messageId = messageId;
                cache.disabled = disabled;
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues cv = cache.toContentValues(null, null);
                if (db.update(getTableName(), cv, "_id=?", new String[]{messageId}) > 0) {
                    notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void deleteMessage(String community, String message, boolean delete) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", community);
        headers.put("message_id", message);
        CommunityResponse response = postToCloud(headers, CommunityUrl.messageDelete, null, CommunityResponse.class);
        if (response != null) {
            if (TextUtils.equals(response.getStatus(), String.valueOf(0))) {
                if (delete) {
                    setMessageDisabled(message, 1);
                } else {
                    setMessageDisabled(message, 2);
                }
            }
        }
    }

    @Override
    public void updateMessage(final String messageId, final CommunityMessage message) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues updateObj = new ContentValues();
                MessageContent.putContentValuesNotNull(updateObj, "_disabled", 1);
                MessageContent.putContentValuesNotNull(updateObj, "_attach_type", -2L);
                MessageContent.putContentValuesNotNull(updateObj, "_attach_m", LoochaApplication.getInstance().getString(R.string.str_user_delete_message_tip));
                MessageContent.putContentValuesNotNull(updateObj, "_conversation_text",LoochaApplication.getInstance().getString(R.string.str_user_delete_message_tip_2));
                db.update(getTableName(), updateObj, "_attach_id=?  and _disabled=? ",
                        new String[]{messageId, String.valueOf(0)});
                try {
                    saveMessage(message, db);
                    notifyDataChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads older messages page by page until the missing count is covered.
     */
    private static class HistoryLoader extends BackgroundExecutor.BackgroundTask {

        private final String communityId;
        /**
         * beforeId and remaining change after each page, so the same task object carries its
         * progress when it resubmits itself.
         */
        private String beforeId;
        private int remaining;

        public HistoryLoader(String communityId, String beforeId, int remaining) {
            this.communityId = communityId;
            this.beforeId = beforeId;
            this.remaining = remaining;
        }

        @Override
        public boolean runOnce() throws Exception {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", LoochaCookie.getLoochaUserId());
            headers.put("community_id", communityId);
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamSendEntity param1 = new ParamSendEntity();
            param1.setParaName("before");
            param1.setContenBody(beforeId);
            params.add(param1);
            ParamSendEntity param2 = new ParamSendEntity();
            param2.setParaName("limit");
            param2.setContenBody(String.valueOf(PAGE_SIZE));
            params.add(param2);

            BannerResponse response = queryFromCloud(headers, CommunityUrl.messageList, params, BannerResponse.class);
            if (response != null && response.cmessages != null) {
                int size = response.cmessages.getList().size();
                if (size > 0) {
                    MessageProcessor api = (MessageProcessor) ProcessorFactory.getProcessor(CommunityMessageApi.class);
                    api.enqueueQuery(response.cmessages, null, 0, null, null, CommunityMessageApi.class);
                    // The last item becomes the next before cursor, and remaining drops by a full
                    // page even when fewer came back; e.g. 50 remaining with a page size of 20
                    // gives three requests (50, 30, 10). An empty page or a null response ends the
                    // chain.
                    beforeId = response.cmessages.getList().get(size - 1).getId();
                    remaining -= PAGE_SIZE;
                    if (remaining > 0) {
                        BackgroundExecutor.getInstance().execute(this);
                    }
                }
            }
            return false;
        }
    }
}
