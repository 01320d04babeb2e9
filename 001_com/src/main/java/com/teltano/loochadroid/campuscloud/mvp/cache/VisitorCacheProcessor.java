/*
 * Fetches visitor, praise and activity participant lists from the server and keeps the visitor
 * rows in the local "_visitor_v2" table. Each list method builds a header map and a list of form
 * parameters, calls the inherited queryFromCloud or postToCloud, and turns the response into a
 * result. Paging state lives in the shared cache field, keyed per list, so a call with position or
 * next "0" starts a list over and each later call continues from the cursor that the previous call
 * stored. Only getVisitorStats hands rows to enqueueQuery for storage; the activity lists are
 * returned without being written locally.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorCacheProcessor extends NewBaseProcessor<Visitor> implements VisitorService {

    // Keeps the paging cursor of each query between calls
    private CacheStore cache = new StringPairCache();

    @Override
    public String getTableName() {
        return "_visitor_v2";
    }

    @Override
    public void insertOrUpdate(Visitor data, SQLiteDatabase db) throws Exception {
        DatabaseHelper2.upsert(db, getTableName(), toContentValues(data));

        UserEntityProcessor processor = ProcessorFactory.getProcessor(UserEntityProcessor.class);
        processor.saveVerifiedUser(data, db);
    }

    /**
     * The row layout comes from CacheVisitor, chosen by the visitor's flag, so flag must be set
     * and non-null before this is called, or the unboxing throws NullPointerException.
     */
    public ContentValues toContentValues(Visitor data) {
        ContentValues initialValues = new ContentValues();
        CacheVisitor cache = new CacheVisitor(data.flag.intValue());
        return cache.fillContentValues(initialValues, data);
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.visitorQueryUri, null);
        return false;
    }

    @Override
    public Pair<String, String> getVisitorStats(int type, String position, String userId) throws ConnectException, HttpException, HttpRequestStatusException {
        int currentIndex = 0;
        // The key holds both user and type, so the visitor and praise lists of one user keep
        // separate cursors.
        String cacheKey = "_visitor_" + userId + "_" + type;
        boolean isRefresh = TextUtils.equals(String.valueOf(0), position);

        ServerResponseCampusUser serverResponse = null;
        if (!isRefresh) {
            Pair<String, String> cacheValue = cache.get(cacheKey);
            // A null or empty stored index means the last page came back empty, so the call ends
            // here without a request.
            if (TextUtils.isEmpty(cacheValue.second)) {
                return null;
            } else {
                currentIndex = ConvertUtil.stringToInt(cacheValue.second);
            }
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());

        List<ParamEntity> postEntities = new ArrayList<ParamEntity>();
        ParamSendEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(24));
        postEntities.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(String.valueOf(currentIndex));
        postEntities.add(paramEntity);

        // Any type other than 0 or 2 leaves this null when it reaches queryFromCloud.
        UrlConstant urlConstant = null;
        if (type == 0) {
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("v");
            paramEntity.setContenBody(String.valueOf(1));
            postEntities.add(paramEntity);

            // The user's own list and another user's list use different endpoints; only the second
            // sends otherUserId in the header.
            if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
                urlConstant = UrlConstant.searchVisitor;
            } else {
                header.put("otherUserId", userId);
                urlConstant = UrlConstant.searchOtherVisitor;
            }
        } else if (type == 2) {
            if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
                urlConstant = UrlConstant.praiseUsers;
            } else {
                header.put("otherUserId", userId);
                urlConstant = UrlConstant.searchPraise;
            }
        }

        serverResponse = queryFromCloud(header, urlConstant, postEntities, ServerResponseCampusUser.class);
        if (serverResponse != null && serverResponse.visitors != null) {
            List<Visitor> listVisitor = serverResponse.visitors.getList();

            // Stamping flag and owner id here makes the stored rows match the selection below and
            // gives toContentValues the flag it needs.
            for (Visitor entity : listVisitor) {
                entity.flag = type;
                entity.ower_id = userId;
            }

            // The owner id is quoted with sqlEscapeString because it is a string, while type is an
            // int and goes into the clause unquoted.
            String selection = "_owner_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " AND "
                    + "_flag=" + type;
            enqueueQuery(serverResponse.visitors, null, currentIndex, null, selection, VisitorService.class);

            if (TextUtils.equals(String.valueOf(0), position)) {
                // After a refresh the next index is always 1. For example, refresh sends index 0
                // and stores "1", the next call sends 1 and stores "2" if rows came back, and an
                // empty page stores null, which stops paging.
                cache.put(null, cacheKey, null, String.valueOf(1));
                return new Pair<String, String>(String.valueOf(serverResponse.visitors.sum), String.valueOf(serverResponse.visitors.today));
            } else {
                List<Visitor> persons = serverResponse.visitors.getList();
                cache.put(null, cacheKey, null, persons.size() > 0 ? String.valueOf(currentIndex + 1) : null);
            }
        }
        return null;
    }

    @Override
    public List<Visitor> listVisitorsByDate(String next, String groupId, String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        final String cacheKey = "_activity_normal_" + activityId;
        String before = null;
        String after = null;
        // A refresh sends after=1 and no before cursor; every later call sends only the cursor
        // saved from the last response.
        if (TextUtils.equals("0", next)) {
            after = "1";
        } else {
            Pair<String, String> value = cache.get(cacheKey);
            // Unlike the index-paged methods, this one checks for a missing cache entry, so a
            // first call that is not a refresh returns null.
            if (value != null) {
                before = value.second;
            }
            if (TextUtils.isEmpty(before)) {
                return null;
            }
        }

        Map<String, String> header = new HashMap<>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("group_id", groupId);
        header.put("activity_id", activityId);

        List<ParamEntity> postEntities = new ArrayList<>();
        ParamSendEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(24));
        postEntities.add(paramEntity);

        if (!TextUtils.isEmpty(after)) {
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("after");
            paramEntity.setContenBody(after);
            postEntities.add(paramEntity);
        } else {
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("before");
            paramEntity.setContenBody(before);
            postEntities.add(paramEntity);
        }

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody("0");
        postEntities.add(paramEntity);

        ServerResponseCampusActivity serverResponse = queryFromCloud(header, ApiUrlConstants.groupActivityMembers, postEntities, ServerResponseCampusActivity.class);
        if (serverResponse != null && serverResponse.users != null) {
            // Saving the server's before value, even a null one, controls whether the next call
            // fetches again or returns null.
            cache.put(null, cacheKey, null, serverResponse.users.getBefore());
            List<Visitor> re_vistors = new ArrayList<Visitor>();
            for (ActivityUserEntity activityUserEntity : serverResponse.users.users) {
                re_vistors.add(new Visitor(activityUserEntity));
            }
            return re_vistors;
        }
        return null;
    }

    @Override
    public List<Visitor> listVisitors(String next, String activityId) throws HttpRequestStatusException, HttpException, ConnectException {
        final String cacheKey = "_activity_participant_" + activityId;

        boolean isRefresh = TextUtils.equals(String.valueOf(0), next);
        int currentIndex = 0;
        if (!isRefresh) {
            Pair<String, String> cacheValue = cache.get(cacheKey);
            if (TextUtils.isEmpty(cacheValue.second)) {
                return null;
            }
            currentIndex = ConvertUtil.stringToInt(cacheValue.second);
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("activity_id", activityId);

        List<ParamEntity> postEntities = new ArrayList<ParamEntity>();
        ParamSendEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(24));
        postEntities.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("index");
        paramEntity.setContenBody(String.valueOf(currentIndex));
        postEntities.add(paramEntity);

        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("v");
        paramEntity.setContenBody(String.valueOf(1));
        postEntities.add(paramEntity);

        ServerResponseCampusUser serverResponse = queryFromCloud(header, UrlConstant.activityPraiseUsers, postEntities, ServerResponseCampusUser.class);
        if (serverResponse != null && serverResponse.visitors != null) {
            List<Visitor> visitors = serverResponse.visitors.getList();
            // The refresh check repeats isRefresh; a refresh always stores "1", and later pages
            // store index+1, or null when a page is empty.
            if (TextUtils.equals(String.valueOf(0), next)) {
                cache.put(null, cacheKey, null, String.valueOf(1));
            } else {
                cache.put(null, cacheKey, null, visitors.size() > 0 ? String.valueOf(currentIndex + 1) : null);
            }
            return visitors;
        }
        return null;
    }

    @Override
    public String getVisitorSummary(String activityId, String groupId) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("activity_id", activityId);
        header.put("activity_record_id", groupId);
        header.put("school_group_id", "0");

        List<ParamEntity> postEntities = new ArrayList<ParamEntity>();
        ParamSendEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(String.valueOf(1));
        postEntities.add(paramEntity);

        ServerResponse serverResponse = postToCloud(header, UrlConstant.voteActivity,
                null, postEntities, ServerResponse.class);
        return serverResponse != null ? serverResponse.response : null;
    }

    @Override
    public void recordVisitor(String activityId, String type) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user_id", LoochaCookie.getLoochaUserId());
        header.put("activity_id", activityId);
        header.put("activity_record_id", type);

        postToCloud(header, ApiUrlConstants.deleteActivityPlayer, ServerResponse.class);
    }
}
