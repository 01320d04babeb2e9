/*
 * Caches the friend-news feed: it fetches pages of space messages from the server, writes their
 * ids into the _friend_news table and stores each message's details through
 * SpaceMessageCachePresenter. countByUser drives the paging with the time range that SyncTimeStore
 * keeps under the table name and hands the page to enqueueQueryFlagged. countUnread asks the
 * server for a count newer than the stored range and does no database writes. notifyDataChanged
 * wakes both the content URI observers and the shared space message processor.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class FriendNewsProcessor extends NewBaseProcessor<SpaceMessage> implements SpaceMessageProcessor<SpaceMessage> {
    /**
     * Used both as the database table name and as the SyncTimeStore key, so renaming it drops the
     * stored time range as well.
     */
    private String tableName = "_friend_news";

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean notifyDataChanged() {
        // Both the content URI observers and the shared space message processor must be told, or lists
        // built from either source go stale.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.friendNewsQueryUri, null);
        ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.SpaceMessageProcessor.class).notifyChanged();
        return true;
    }

    @Override
    public void insertOrUpdate(SpaceMessage message, SQLiteDatabase db) throws Exception {
        //需要保存到详情表
        ContentValues values = new ContentValues();
        // Only the message id is kept in this table; the row acts as a membership list pointing
        // into the shared detail storage.
        values.put("_id", message.getId());
        db.replace(getTableName(), null, values);
        // Details are saved with the same database handle, so they land in whatever transaction
        // the caller has open on it.
        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).saveSpaceMessage(message, db);
    }

    @Override
    public int countByUser(String userId) throws HttpRequestStatusException, HttpException, ConnectException {
        int ret = 0;
        int type = ConvertUtil.stringToInt(userId);
        String before = null;
        String after = null;
        SyncTimeStore instance = SyncTimeStore.getInstance();
        Pair<String, String> timeRange = instance.getTimeRange(tableName);
        // Type 0 is a refresh that always starts from before="1" and ignores the stored older
        // bound; any other value asks for messages newer than the stored newer bound.
        if (type == 0) {
            before = "1";
        } else {
            after = timeRange.second;
        }
        // A non-zero type with no stored newer bound falls back to a refresh, for example a first
        // load with userId "5" sends before="1".
        if (TextUtils.isEmpty(before) && TextUtils.isEmpty(after)) {
            before = "1";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseSpace data = queryFromCloud(map, UrlConstant.friendFresh, before, after, defaultLimit, 3, ServerResponseSpace.class);
        if (data != null && data.myspace != null) {
            //stored in cache database , after data loaded
            String where = "1=1";
            // Expired queue timestamps are filtered only on a refresh that returned at least one
            // message, so an empty refresh leaves the existing range alone.
            boolean filterExpiredQueueTimestamp = type == 0 && !data.myspace.getList().isEmpty();
            enqueueQueryFlagged(data.myspace, tableName
                    , type, instance, where
                    , SpaceMessageProcessor.class, filterExpiredQueueTimestamp);
            ret = data.myspace.getList().size();
        }
        return ret;
    }

    @Override
    public int countUnread() {
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        Pair<String, String> timeRange = syncTimeStore.getTimeRange(tableName);
        // Falls back to before="1" when no older bound has been stored yet.
        String before = "1";
        if (!TextUtils.isEmpty(timeRange.first)) {
            before = timeRange.first;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        int ret = 0;
        try {
            // The count comes back as a string in response and is parsed to int; any failure,
            // including network errors, is logged and counted as 0.
            ret = ConvertUtil.stringToInt(queryFromCloud(map, UrlConstant.friendFreshCount, before, null, 0).response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
