/*
 * Fetches campus activity lists from the server, caches them in the "_activity_info" table and
 * reads them back as cursors. Each fetch builds a user_id header and any query parameters, then
 * calls queryFromCloud or postToCloud. Items from one list get the same _flag: 2 for the home
 * list, 1 for the statistics list and 0 for a level list. The batch is then handed to one of the
 * base processor's enqueue methods. Rows are keyed on _id plus _flag, so one activity can be
 * stored once per list. The realtime and praise calls also write the activity to
 * ActivityProcessor's store and queue an item that carries only its praise count.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动信息服务
 */
public class ActivityNewInfoProcessor extends NewBaseProcessor<ActivityNewInfo> implements ActivityNewInfoPresenter {


    @Override
    public void insertOrUpdate(ActivityNewInfo info, SQLiteDatabase db) throws Exception {
        // A realtime answer's info (fetchRealtimeInfo) carries the praise count alone: it is kept on
        // the activity's rows under every flag, which keep the rest.
        if (info.name == null) {
            // The update matches on _id only, so an activity cached under flags 0, 1 and 2 gets
            // the same count in all three rows. If no row exists yet, nothing is written.
            ContentValues values = new ContentValues();
            values.put("_praise_count", info.praiseCount);
            db.update(getTableName(), values, "_id=?", new String[]{info.getId()});
            return;
        }
        // The _id and _flag pair is the key given to upsert, so the home, statistics and level
        // lists each keep their own row for the same activity.
        DatabaseHelper2.upsert(db, getTableName(), toContentValues(info), "_id=? AND _flag=?", new String[]{info.getId(), String.valueOf(info.flag)});
    }

    private ContentValues toContentValues(ActivityNewInfo info) {
        // Column mapping is left to CacheActivityNewInfo.fillContentValues, which fills a fresh
        // ContentValues; whatever it returns is what gets written.
        CacheActivityNewInfo cacheActivityInfo = new CacheActivityNewInfo();
        ContentValues values = new ContentValues();
        return cacheActivityInfo.fillContentValues(values, info);
    }

    @Override
    public void deleteEntity(ActivityNewInfo info, SQLiteDatabase db) throws Exception {
        // Only the copy under this item's flag is removed; rows of the same activity under other
        // flags stay.
        db.delete(getTableName(), "_id=? AND _flag=?", new String[]{info.getId(), String.valueOf(info.flag)});
    }

    @Override
    public boolean notifyDataChanged() {
        // Observers of activityInfoQueryUri are told the table changed; the method returns true on
        // every call.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.activityInfoQueryUri, null);
        return true;
    }

    @Override
    public String getTableName() {
        return "_activity_info";
    }

    @Override
    public int getNewInfoCount() throws ConnectException, HttpException, HttpRequestStatusException {
        // Stays 0 when the response or its list is missing, so callers cannot tell that case from
        // an empty home list.
        int currentCount = 0;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCampusActivity response = queryFromCloud(headers, ApiUrlConstants.newActivityHome, null, ServerResponseCampusActivity.class);
        if (response != null && response.activityNewInfoes != null) {
            // Every home-list item is tagged with flag 2 before queueing, so its rows never mix
            // with the other lists.
            for (ActivityNewInfo entity : response.activityNewInfoes.getList()) {
                entity.flag = 2;
            }
            // The selection "_flag=2" goes along with the batch and matches the flag just set on
            // each item.
            enqueueQuery(response.activityNewInfoes, null, 0, null, "_flag=" + 2, ActivityNewInfoPresenter.class);
            currentCount = response.activityNewInfoes.getList().size();
        }
        return currentCount;
    }

    @Override
    public Map<Integer,Integer> getNewInfoStatistics() throws ConnectException, HttpException, HttpRequestStatusException {
        // Same flow as getNewInfoCount, but on the list endpoint with flag 1, and it returns the
        // response's Integer map instead of a count.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCampusActivity response = queryFromCloud(headers, ApiUrlConstants.newActivityList, null, ServerResponseCampusActivity.class);
        if (response != null && response.activityNewInfoes != null) {
            for (ActivityNewInfo entity : response.activityNewInfoes.getList()) {
                entity.flag = 1;
            }
            enqueueQuery(response.activityNewInfoes, null, 0, null, "_flag=" + 1, ActivityNewInfoPresenter.class);
            return response.activityNewInfoes.map;
        }
        // Null when the response or its list is missing, which callers can tell apart from an
        // empty map.
        return null;
    }

    @Override
    public int getNewInfoCountByType(int type, String group_id, String index) throws ConnectException, HttpException, HttpRequestStatusException {
        int currentCount = 0;
        // The saved paging position for a level is stored in SyncTimeStore under this key, for
        // example "_activity_level_3" for type 3.
        String markKeyIndex = "_activity_level_" + type;
        // Any index other than "0", null included, is replaced by the saved mark. For example,
        // index "5" with a stored second value of "24" sends "24", and an empty stored value sends
        // "0". Passing "0" is the only way to start again from the first page.
        if (!String.valueOf(0).equals(index)) {
            Pair<String, String> markPair = SyncTimeStore.getInstance().getPair(markKeyIndex);
            index = TextUtils.isEmpty(markPair.second) ? "0" : markPair.second;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity param = new ParamSendEntity();
        param.setParaName("level");
        param.setContenBody(String.valueOf(type));
        paramEntities.add(param);
        // obj_id is sent only when a group is given; otherwise the level is queried without it.
        if (!TextUtils.isEmpty(group_id)) {
            param = new ParamSendEntity();
            param.setParaName("obj_id");
            param.setContenBody(group_id);
            paramEntities.add(param);
        }
        param = new ParamSendEntity();
        param.setParaName("index");
        param.setContenBody(index);
        paramEntities.add(param);
        param = new ParamSendEntity();
        param.setParaName("limit");
        // The page size is fixed at 12 items per request.
        param.setContenBody(String.valueOf(12));
        paramEntities.add(param);
        ServerResponseCampusActivity response = queryFromCloud(headers, ApiUrlConstants.newActivityLevel, paramEntities, ServerResponseCampusActivity.class);
        if (response != null && response.activityNewInfoes != null) {
            for (ActivityNewInfo entity : response.activityNewInfoes.getList()) {
                entity.flag = 0;
            }
            // The queue call gets the mark key, the numeric index and the store so the paging mark
            // can be tracked. The selection limits it to flag 0 rows of this level.
            enqueueQueryFlagged(response.activityNewInfoes, markKeyIndex, ConvertUtil.stringToInt(index), SyncTimeStore.getInstance(), "_flag=" + 0 + " AND _level=" + type, ActivityNewInfoPresenter.class, true);
            currentCount = response.activityNewInfoes.getList().size();
        }
        return currentCount;
    }

    @Override
    public ActivityNewInfoes fetchNewInfoes(String name, String index) throws ConnectException, HttpException, HttpRequestStatusException {
        // An empty name returns null without any request.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity param = new ParamSendEntity();
        param.setParaName("name");
        param.setContenBody(name);
        paramEntities.add(param);
        param = new ParamSendEntity();
        param.setParaName("index");
        // The index is passed through as given, with no stored mark and no default.
        param.setContenBody(index);
        paramEntities.add(param);
        param = new ParamSendEntity();
        param.setParaName("limit");
        param.setContenBody(String.valueOf(12));
        paramEntities.add(param);
        ServerResponseCampusActivity response = queryFromCloud(headers, ApiUrlConstants.newActivitySearch, paramEntities, ServerResponseCampusActivity.class);
        if (response != null && response.activityNewInfoes != null) {
            // Search results are returned without being flagged or queued, so they never reach the
            // cache table.
            return response.activityNewInfoes;
        }
        return null;
    }

    @Override
    public Cursor queryNewInfoByTypePage(String type, String flag, int page) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        // page is used as a row count, not a page number: page 12 appends "LIMIT 12", and 0 or
        // less means no limit. No ORDER BY is given, so rows come in SQLite's own order.
        String sqlPage = page > 0 ? "_level =? AND _flag =?  LIMIT " + String.valueOf(page) : "_level =? AND _flag =? ";
        // The arguments are bound in order: type fills _level and flag fills _flag.
        return db.query(getTableName(), null, sqlPage, new String[]{type, flag}, null, null, null);
    }

    @Override
    public Cursor queryNewInfo(String flag) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        // All columns of every row under this flag, unordered.
        return db.query(getTableName(), null, "_flag =? ", new String[]{flag}, null, null, null);
    }

    @Override
    public ActivityRealtimeInfo fetchRealtimeInfo(String enterprise_id, String activity_id) throws ConnectException, HttpException, HttpRequestStatusException {
        // Both ids are needed because they are sent as the group_id and activity_id headers; if
        // either is empty, null is returned with no request.
        if (TextUtils.isEmpty(enterprise_id) || TextUtils.isEmpty(activity_id)) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("group_id", enterprise_id);
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("activity_id", activity_id);
        ServerResponseCampusActivity response = queryFromCloud(headers,
                UrlConstant.activityRealtime, null, ServerResponseCampusActivity.class);
        if (response != null && response.realtimeInfo != null) {

            // The older activity store gets the full realtime info and its disabled state through
            // an ActivityRealtimeEvent.
            ActivityInfo info = new ActivityInfo();
            info.id = activity_id;
            info.realtimeInfo = response.realtimeInfo;
            info.disabled = response.realtimeInfo.disabled;

            OldDatabaseHelper.getInstance().execute(new ActivityProcessor.ActivityRealtimeEvent(info));
            ActivityNewInfoes list = new ActivityNewInfoes();
            // This item has no name, so insertOrUpdate takes the praise-count-only branch for it.
            ActivityNewInfo temp = new ActivityNewInfo();
            temp.id = activity_id;
            // praise_count arrives as a string and is turned into an int by
            // ConvertUtil.stringToInt.
            temp.praiseCount = ConvertUtil.stringToInt(response.realtimeInfo.praise_count);
            list.infoes.add(temp);
            enqueueQueryDefault(list, ActivityNewInfoPresenter.class);
            return response.realtimeInfo;
        }
        return null;
    }

    @Override
    public ActivityRealtimeInfo fetchRealtimeInfoById(String activity_id) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("activity_id", activity_id);
        ServerResponseCampusActivity response = postToCloud(headers,
                UrlConstant.praiseActivity, null, ServerResponseCampusActivity.class);
        if (response != null && response.realtimeInfo != null) {

            ActivityInfo info = new ActivityInfo();
            info.id = activity_id;
            info.realtimeInfo = response.realtimeInfo;
            info.disabled = response.realtimeInfo.disabled;

            OldDatabaseHelper.getInstance().execute(new ActivityProcessor.ActivityRealtimeEvent(info));
            ActivityNewInfoes list = new ActivityNewInfoes();
            ActivityNewInfo temp = new ActivityNewInfo();
            temp.id = activity_id;
            temp.praiseCount = ConvertUtil.stringToInt(response.realtimeInfo.praise_count);
            list.infoes.add(temp);
            enqueueQueryDefault(list, ActivityNewInfoPresenter.class);
            return response.realtimeInfo;
        }
        return null;
    }

    @Override
    public String submitNewInfo(String enterprise_id, String activity_id, UserEntity activityInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(enterprise_id)) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("group_id", enterprise_id);
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("activity_id", activity_id);
        ServerResponse response = postToCloud(headers, UrlConstant.activity, activityInfo);
        if (response != null && response.response != null) {
            // Only a response of "2" marks the activity's status as "true" in ActivityProcessor;
            // any other value leaves it alone.
            if (String.valueOf(2).equals(response.response)) {
                ActivityProcessor.getInstance().markActivityStatus(activity_id, String.valueOf(true));
            }
            return response.response;
        }
        return null;
    }

    @Override
    public String getNewInfoTitle(String activity_id) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("activity_id", activity_id);
        BaseServerResponse response = postToCloud(headers, UrlConstant.grabActivity, null,
                BaseServerResponse.class);
        return response != null ? response.response : null;
    }

}
