/*
 * Wraps the telecom activity endpoints as blocking calls that return parsed model objects. Each
 * method puts the current user id from LoochaCookie into the request headers, often with
 * other-user and activity ids, and builds an ordered list of named ParamSendEntity parameters. It
 * then calls the inherited requestTyped, requestPaged or requestWithBodyAndParams helper with a
 * response wrapper class and returns one field of that wrapper, or null when the wrapper is null.
 * The single shared instance keeps a StringPairCache of paging cursors, so getParticipantGiftSpace
 * and getBestOriginalSpace only page on correctly after an earlier first-page call has stored a
 * cursor. Two static helpers pick sync files of chosen types out of a SpaceMessage.
 */
package com.teltano.loochadroid.provider.processor.notice;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.FollowUsers;
import com.teltano.loochadroid.model.server.campus.ServerResponseTopTen;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.vr.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelecomProcessor extends ServerRequestProcessor<TelecomZone> {
    /**
     * Created lazily on the first getInstance call; the private constructor means no other code
     * can make a second instance.
     */
    private static TelecomProcessor instance = null;
    /**
     * Shared paging cursors that last as long as the singleton: getParticipantGiftSpace stores the
     * next index and the all flag under one key per current user, and getBestOriginalSpace stores
     * the next index per activity, type and isBest combination.
     */
    private StringPairCache cache = new StringPairCache();

    public static TelecomProcessor getInstance() {
        if (TelecomProcessor.instance == null) {
            TelecomProcessor.instance = new TelecomProcessor();
        }
        return TelecomProcessor.instance;
    }

    private TelecomProcessor() {
    }

    @Override
    protected Class<TelecomZone> getEntityClass() {
        return TelecomZone.class;
    }

    /**
     * The level argument is sent as the limit, and weight, key and value are sent as province_id,
     * city_id and type. index and limit are always sent, even when null, while the last three
     * filters are added only when non-empty, so null or "" drops that filter rather than sending a
     * blank value.
     */
    public TelecomZones fetchTelecomZones(String queryIndex, String level, String weight, String key, String value) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        // Every request in this class carries the current user id as the user_id header; the other
        // ids vary per endpoint.
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(queryIndex);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(level);
        lists.add(entity);
        if (!TextUtils.isEmpty(weight)) {
            entity = new ParamSendEntity();
            entity.setParaName("province_id");
            entity.setContenBody(weight);
            lists.add(entity);
        }
        if (!TextUtils.isEmpty(key)) {
            entity = new ParamSendEntity();
            entity.setParaName("city_id");
            entity.setContenBody(key);
            lists.add(entity);
        }
        if (!TextUtils.isEmpty(value)) {
            entity = new ParamSendEntity();
            entity.setParaName("type");
            entity.setContenBody(value);
            lists.add(entity);
        }
        // The parsed ServerResponseTopTen wrapper is unwrapped to its telecomZones field; a null
        // wrapper gives a null result rather than an exception.
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomZoneNew, lists, ServerResponseTopTen.class);
        TelecomZones telecomZones = null;
        if (null != serverResponse) {
            telecomZones = serverResponse.telecomZones;
        }
        return telecomZones;
    }

    /**
     * Unlike fetchTelecomZones, the activity id travels in the headers, the page size is fixed at
     * 24 and type is always present.
     */
    public TelecomZones fetchActivityZones(String queryIndex, String provinceId, String activityId, String type) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", activityId);
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(queryIndex);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        // A null or empty type is replaced by "207", so the server always receives a type
        // parameter from this method.
        if (TextUtils.isEmpty(type)) {
            type = String.valueOf(207);
        }
        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(type);
        lists.add(entity);
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomActivityList, lists, ServerResponseTopTen.class);
        TelecomZones telecomZones = null;
        if (null != serverResponse) {
            telecomZones = serverResponse.telecomZones;
        }
        return telecomZones;
    }

    /**
     * activity_id is sent as a body parameter here, and only when non-empty; type falls back to
     * "207" the same way fetchActivityUsers' sibling fetchActivityZones does.
     */
    public TelecomUsers fetchActivityUsers(String queryIndex, String activityId, String param) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(queryIndex);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        if (!TextUtils.isEmpty(activityId)) {
            entity = new ParamSendEntity();
            entity.setParaName("activity_id");
            entity.setContenBody(activityId);
            lists.add(entity);
        }
        if (TextUtils.isEmpty(param)) {
            param = String.valueOf(207);
        }
        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(param);
        lists.add(entity);
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomActivityData, lists, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (null != serverResponse) {
            telecomUsers = serverResponse.telecomUsers;
        }
        // before is rewritten to the numeric queryIndex plus one, but only when the page holds at
        // least one user, so a caller can ask for the next page number; for example queryIndex "3"
        // with results gives before "4". An absent or empty list leaves before as parsed from the
        // server.
        if (telecomUsers != null && telecomUsers.getList() != null && !telecomUsers.getList().isEmpty()) {
            telecomUsers.setBefore(String.valueOf(ConvertUtil.stringToInt(queryIndex) + 1));
        }
        return telecomUsers;
    }

    /**
     * activityId comes first in the argument order here and goes into the headers; when top is
     * empty no type is sent at all, with no "207" default.
     */
    public TelecomUsers fetchActivityUsersByType(String activityId, String queryIndex, String top) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", activityId);
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(queryIndex);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        if (!TextUtils.isEmpty(top)) {
            entity = new ParamSendEntity();
            entity.setParaName("type");
            entity.setContenBody(top);
            lists.add(entity);
        }
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomActivityVoteList, lists, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (null != serverResponse) {
            telecomUsers = serverResponse.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * name and type are always sent, even when null, and no index or limit is sent, so the server
     * decides how many matches come back.
     */
    public TelecomUsers searchTelecomUsers(String key, String level) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("name");
        entity.setContenBody(key);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(level);
        lists.add(entity);
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomActivitySearch, lists, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (null != serverResponse) {
            telecomUsers = serverResponse.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Paging goes through requestPaged, which receives afterIndex before beforeIndex and a page
     * size of 24; the other user and the message type ride in the headers, with no parameter list.
     */
    public Myspace getMessageSpace(String beforeIndex, String afterIndex, String otherUserId, String type) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());

        headParams.put("other_user_id", otherUserId);
        headParams.put("message_type", type);

        ServerResponseSpace serverResponseSpace = requestPaged(headParams, ApiUrlConstants.myspaceMessageList, afterIndex, beforeIndex, 24, ServerResponseSpace.class);

        Myspace myspace = null;
        if (null != serverResponseSpace) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * Older messages use flag 0 with a limit of 500; max and min become the before and after
     * bounds in querySpace.
     */
    public Myspace getOlderSpace(String max, String min, String activityId, String otherId) throws Exception {
        return querySpace(max, min, activityId, otherId, 0, 500);
    }

    /**
     * Same request as getOlderSpace except flag 1, which is the only difference between the two
     * directions.
     */
    public Myspace getNewerSpace(String max, String min, String activityId, String otherId) throws Exception {
        return querySpace(max, min, activityId, otherId, 1, 500);
    }

    /**
     * flag is always sent as its decimal string; max becomes the before parameter and min the
     * after parameter, each only when CommonTextUtils.isBlank says it is not blank. For example
     * querySpace("120", null, a, u, 0, 24) sends flag "0", limit "24" and before "120".
     */
    public Myspace querySpace(String max, String min, String activityId, String otherId, int flag, int limit) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherId);
        headParams.put("activity_id", activityId);
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("flag");
        entity.setContenBody(String.valueOf(flag));
        lists.add(entity);
        // -1 means no limit parameter is sent
        if (limit != -1) {
            entity = new ParamSendEntity();
            entity.setParaName("limit");
            entity.setContenBody(String.valueOf(limit));
            lists.add(entity);
        }
        if (!CommonTextUtils.isBlank(max)) {
            entity = new ParamSendEntity();
            entity.setParaName("before");
            entity.setContenBody(max);
            lists.add(entity);
        }
        if (!CommonTextUtils.isBlank(min)) {
            entity = new ParamSendEntity();
            entity.setParaName("after");
            entity.setContenBody(min);
            lists.add(entity);
        }

        // The result is null both when the wrapper is null and when it carries no myspace, so
        // callers get one null case to check.
        ServerResponseSpace serverResponseSpace = requestTyped(headParams, ApiUrlConstants.telecomUserMessages, lists, ServerResponseSpace.class);
        Myspace myspace = null;
        if (null != serverResponseSpace && null != serverResponseSpace.myspace) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * A participant's uploads in an activity, older than before (from the newest when before is
     * blank), a page of 24.
     */
    public Myspace queryLearnpaUploads(String before, String page, String activityId, String otherUserId) throws Exception {
        // null is passed as min so no after bound is sent; flag 0 matches getOlderSpace but the
        // page is 24 instead of 500.
        return querySpace(before, null, activityId, otherUserId, 0, 24);
    }

    /**
     * The activity, other user and message type all go in the headers; flag only gates the early
     * return below.
     */
    public Myspace querySpaceByType(String flag, String startIndex, String endIndex, String otherUserId, String type2, String activityId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", activityId);
        headParams.put("other_user_id", otherUserId);
        headParams.put("message_type", type2);
        // When flag is "1" and there is no startIndex, the method returns null before any request
        // is made, so continuing a page without a before cursor costs no network call.
        if (TextUtils.equals("1", flag) && TextUtils.isEmpty(startIndex)) {
            return null;
        }
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        if (!TextUtils.isEmpty(endIndex)) {
            entity.setParaName("after");
            entity.setContenBody(endIndex);
            lists.add(entity);
        }
        if (!TextUtils.isEmpty(startIndex)) {
            entity = new ParamSendEntity();
            entity.setParaName("before");
            entity.setContenBody(startIndex);
            lists.add(entity);
        }
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        // requestPaged receives endIndex as the after value and startIndex as the before value,
        // with a page size of 24.
        ServerResponseSpace serverResponseSpace = requestPaged(headParams, ApiUrlConstants.telecomUserMessageLeave, endIndex, startIndex, 24, ServerResponseSpace.class);
        Myspace myspace = null;
        if (null != serverResponseSpace) {
            myspace = serverResponseSpace.myspace;
        }
        return myspace;
    }

    /**
     * flag "0" restarts at index "0"; any other flag resumes from the cached after value and
     * returns null without a request once the cache records all as "true". The cache key uses only
     * the current user id, so one cursor is shared across every otherUserId and activityId, and a
     * flag "0" call resets it.
     */
    public Myspace getParticipantGiftSpace(String flag, String otherUserId, String activityId) throws Exception {
        Myspace result = null;
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        headParams.put("activity_id", activityId);
        UrlConstant queryUrl = ApiUrlConstants.telecomUserGiftList;
        String cacheKey = "queryParticipantGift_" + LoochaCookie.getLoochaUserId();
        Pair<String, String> resultCache = cache.get(cacheKey);
        // With nothing cached and a flag other than "0", before stays null and is sent as the
        // index value.
        String before = resultCache != null ? resultCache.first : null;
        String all = resultCache != null ? resultCache.second : null;
        if (TextUtils.equals("0", flag)) {
            before = "0";
        } else {
            // Only the exact string "true" ends paging; a null or any other all value lets the
            // request go ahead.
            if ("true".equals(all)) {
                return result;
            }
        }
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(before);
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        ServerResponseSpace serverResponse = requestTyped(headParams, queryUrl, lists, ServerResponseSpace.class);
        if (null != serverResponse && null != serverResponse.myspace) {
            // The page's after value and all flag are stored for the next continuing call; a null
            // wrapper or null myspace leaves the previous cursor untouched.
            cache.putPair(cacheKey, serverResponse.myspace.getAfter(), serverResponse.myspace.all);
            result = serverResponse.myspace;
        }
        return result;
    }

    /**
     * As in querySpaceByType, flag "1" with no startIndex returns null at once. after and before
     * are each sent only when non-empty, while limit 24 and activity_id are always sent,
     * activity_id even when null.
     */
    public FollowUsers getFollowUsers(String flag, String startIndex, String endIndex, String otherUserId, String activityId) throws Exception {
        FollowUsers result = null;
        if (TextUtils.equals("1", flag) && TextUtils.isEmpty(startIndex)) {
            return result;
        }
        UrlConstant queryUrl = ApiUrlConstants.telecomFollowAll;
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        List<ParamEntity> lists = new ArrayList<ParamEntity>();
        if (!TextUtils.isEmpty(endIndex)) {
            ParamEntity entity = new ParamSendEntity();
            entity.setParaName("after");
            entity.setContenBody(endIndex);
            lists.add(entity);
        }
        if (!TextUtils.isEmpty(startIndex)) {
            ParamEntity entity = new ParamSendEntity();
            entity.setParaName("before");
            entity.setContenBody(startIndex);
            lists.add(entity);
        }
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);
        entity = new ParamSendEntity();
        entity.setParaName("activity_id");
        entity.setContenBody(activityId);
        lists.add(entity);
        ServerResponseTopTen serverResponse = requestTyped(headParams, queryUrl, lists, ServerResponseTopTen.class);
        if (null != serverResponse) {
            result = serverResponse.followUsers;
        }
        return result;
    }

    /**
     * All identifiers travel in the headers and no parameter list is passed; the result is the
     * telecomUser field of the wrapper.
     */
    public TelecomUser getTelecomUser(String activityId, String otherUserId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        headParams.put("activity_id", activityId);

        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.telecomUserRealtimeInfo, null, ServerResponseTopTen.class);
        TelecomUser telecomUser = null;
        if (null != serverResponse) {
            telecomUser = serverResponse.telecomUser;
        }
        return telecomUser;
    }

    /**
     * Same headers and unwrapping as getTelecomUser, but against the telecomUserRealtimeInfoCount
     * endpoint.
     */
    public TelecomUser getTelecomUserDetail(String activityId, String otherUserId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        headParams.put("activity_id", activityId);
        UrlConstant url = ApiUrlConstants.telecomUserRealtimeInfoCount;

        ServerResponseTopTen serverResponse = requestTyped(headParams, url, null, ServerResponseTopTen.class);
        TelecomUser telecomUser = null;
        if (null != serverResponse) {
            telecomUser = serverResponse.telecomUser;
        }
        return telecomUser;
    }

    /**
     * Never throws: returns a two-element array where [0] is "true" or "false" and [1] is the
     * server response text or a user-facing error message. like true calls telecomFollowUser,
     * false calls telecomFollowUserUpdate.
     */
    public String[] setActivityLike(String otherUserId, boolean like, String activityId) {
        String[] returnResult = new String[2];
        // Starts as failure; [1] stays null unless a response or the network message below fills
        // it.
        returnResult[0] = String.valueOf(false);
        try {
            Map<String, String> headParams = new HashMap<String, String>();
            headParams.put("user_id", LoochaCookie.getLoochaUserId());
            headParams.put("other_user_id", otherUserId);
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamEntity entity = new ParamSendEntity();
            entity.setParaName("activity_id");
            entity.setContenBody(activityId);
            params.add(entity);
            UrlConstant url = like ? ApiUrlConstants.telecomFollowUser : ApiUrlConstants.telecomFollowUserUpdate;
            ServerResponse serverResponse = requestWithBodyAndParams(headParams, url, (Object) null, params, ServerResponse.class);
            // Reached only when the request returned without throwing, so success is recorded
            // before the response text is copied.
            returnResult[0] = String.valueOf(true);
            returnResult[1] = serverResponse.response;
        } catch (Exception e) {
            e.printStackTrace();
            // A status exception counts as success only for the status compared below; any other
            // status leaves [0] "false" and [1] null.
            if (e instanceof HttpRequestStatusException) {
                HttpRequestStatusException httpRequestStatusException = (HttpRequestStatusException) e;
                // status 656 is treated as success
                if (String.valueOf(656).equals(httpRequestStatusException.getStatusCode())) {
                    returnResult[0] = String.valueOf(true);
                }
            } else if (e instanceof ConnectException || e instanceof HttpException) {
                // Connection and HTTP failures put a localized try-later message in [1]; any other
                // exception type leaves [1] null.
                returnResult[1] = LoochaApplication.getInstance().getString(R.string.network_error_try_later);
            }
        }
        return returnResult;
    }

    /**
     * flag true selects telecomActivityFollows, otherwise telecomActivityUsers. The otherUserId
     * argument is sent as the activity_id header, the activityId argument as the type parameter
     * and previousIndex as index, with a fixed limit of 24.
     */
    public TelecomUsers getTelecomUsersByFlag(boolean flag, String previousIndex, String nextIndex, String otherUserId, String activityId) throws Exception {
        UrlConstant queryUrl = ApiUrlConstants.telecomActivityUsers;
        if (flag) {
            queryUrl = ApiUrlConstants.telecomActivityFollows;
        }
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", otherUserId);

        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(previousIndex);
        paramEntities.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        paramEntities.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(activityId);
        paramEntities.add(entity);
        ServerResponseTopTen serverResponse = requestTyped(headParams, queryUrl, paramEntities, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (null != serverResponse) {
            telecomUsers = serverResponse.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * Uses the same endpoint as fetchActivityUsers but always adds query_flag "1", sends type as
     * given with no "207" default, and does not rewrite before.
     */
    public TelecomUsers getActivityUsersByQuery(String previousIndex, String activityId, String type) throws Exception {
        UrlConstant queryUrl = ApiUrlConstants.telecomActivityData;
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());

        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(previousIndex);
        paramEntities.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        paramEntities.add(entity);

        if (!TextUtils.isEmpty(activityId)) {
            entity = new ParamSendEntity();
            entity.setParaName("activity_id");
            entity.setContenBody(activityId);
            paramEntities.add(entity);
        }

        entity = new ParamSendEntity();
        // query_flag is always "1" here, which is what sets this request apart from the
        // fetchActivityUsers one on the same endpoint.
        entity.setParaName("query_flag");
        entity.setContenBody("1");
        paramEntities.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(type);
        paramEntities.add(entity);

        ServerResponseTopTen serverResponse = requestTyped(headParams, queryUrl, paramEntities, ServerResponseTopTen.class);
        TelecomUsers telecomUsers = null;
        if (null != serverResponse) {
            telecomUsers = serverResponse.telecomUsers;
        }
        return telecomUsers;
    }

    /**
     * The message id goes in the headers and the activity id as a parameter; the result is true
     * when any wrapper comes back, and request failures propagate to the caller as exceptions.
     */
    public boolean removeMessage(String messageId, String activityId) throws Exception {
        UrlConstant queryUrl = ApiUrlConstants.deleteTelecom;
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("message_id", messageId);
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("activity_id");
        entity.setContenBody(activityId);
        paramEntities.add(entity);
        ServerResponse serverResponse = requestWithBodyAndParams(headParams, queryUrl, (Object) null, paramEntities, ServerResponse.class);
        return null != serverResponse;
    }

    public String getActivityTotal(String activityId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", activityId);
        BaseServerResponse serverResponse = requestTyped(headParams, ApiUrlConstants.telecomUserType, null, BaseServerResponse.class);
        // "-1" is the result only when the wrapper is null; a wrapper whose response field is null
        // yields null instead.
        String total = String.valueOf(-1);
        if (null != serverResponse) {
            total = serverResponse.response;
        }
        return total;
    }

    /**
     * queryIndex "0" starts a fresh listing; any other value is replaced by the index cached for
     * this activity, type and isBest combination, and with no cached index the method returns null
     * without a request. For example, if the first-page response's index is "48", a later call
     * with "1" sends index "48". The declared return type is Object, but the value is a Myspace or
     * null.
     */
    public Object getBestOriginalSpace(String queryIndex, String activityId, String type, String isBest) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("activity_id", activityId);
        // A local alias of the shared cache; reads and writes still go to the singleton's field.
        StringPairCache cache = this.cache;
        String cacheKey = "_best_original_" + activityId + "_" + type + "_" + isBest;
        if (!TextUtils.equals(queryIndex, "0")) {
            Pair<String, String> pair = cache.get(cacheKey);
            if (null != pair && !TextUtils.isEmpty(pair.first)) {
                queryIndex = pair.first;
            } else {
                return null;
            }
        }
        List<ParamEntity> lists = new ArrayList<ParamEntity>();

        ParamEntity entity = new ParamSendEntity();
        entity.setParaName("index");
        entity.setContenBody(queryIndex);
        lists.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("limit");
        entity.setContenBody(String.valueOf(24));
        lists.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("type");
        entity.setContenBody(type);
        lists.add(entity);

        entity = new ParamSendEntity();
        entity.setParaName("isOriginal");
        entity.setContenBody(isBest);
        lists.add(entity);

        ServerResponseSpace serverResponse = requestTyped(headParams, ApiUrlConstants.telecomActivityWorksNew, lists, ServerResponseSpace.class);
        Myspace myspace = null;
        if (null != serverResponse) {
            myspace = serverResponse.myspace;
            if (null != myspace) {
                // Only the next index is stored, with null as the second value; a null myspace
                // keeps the previous cursor.
                cache.putPair(cacheKey, myspace.getIndex(), null);
            }
        }
        return myspace;
    }

    public ShareInfo getShareInfo(String otherUserId, String activityId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        headParams.put("activity_id", activityId);
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.activityShareCount, null, ServerResponseTopTen.class);
        ShareInfo shareInfo = null;
        if (null != serverResponse && null != serverResponse.shareInfo) {
            shareInfo = serverResponse.shareInfo;
        }
        return shareInfo;
    }

    public ShareInfo getShareInfoByUser(String otherUserId, String activityId) throws Exception {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        headParams.put("other_user_id", otherUserId);
        headParams.put("activity_id", activityId);
        ServerResponseTopTen serverResponse = requestTyped(headParams, ApiUrlConstants.activityLink, null, ServerResponseTopTen.class);
        ShareInfo shareInfo = null;
        if (null != serverResponse && null != serverResponse.shareInfo) {
            shareInfo = serverResponse.shareInfo;
        }
        return shareInfo;
    }

    /**
     * Returns null when the message, its content or its content list is null or the list is empty;
     * otherwise a new list, possibly empty. Called with no type arguments, types is an empty
     * array, so nothing matches and the list is empty.
     */
    public static List<SyncFile> getSyncFiles(SpaceMessage spaceMessage, int... types) {
        List<SyncFile> files = null;
        if (null != spaceMessage && null != spaceMessage.content && null != spaceMessage.content.content && !spaceMessage.content.content.isEmpty()) {
            files = new ArrayList<SyncFile>();
            for (MContent rendContent : spaceMessage.content.content) {
                // Only entries whose type string is exactly "7" are looked at; all others are
                // skipped.
                if (String.valueOf(7).equals(rendContent.getType())) {
                    // The cast requires the base of a type-7 entry to be a SyncFile; any other
                    // object throws ClassCastException out of this method.
                    SyncFile syncFile = (SyncFile) rendContent.getBase();
                    if (null != syncFile) {
                        try {
                            // A non-numeric or null sync file type throws NumberFormatException,
                            // which is printed and skips just that file.
                            int msgType = Integer.parseInt(syncFile.type);
                            if (containsType(msgType, types)) {
                                files.add(syncFile);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();// nothing to handle
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false, and a null array
     * throws NullPointerException from the enhanced for loop.
     */
    public static boolean containsType(int value, int[] conditions) {
        boolean contains = false;
        for (int condition : conditions) {
            if (condition == value) {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
