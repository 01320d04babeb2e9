/*
 * Wraps the judge-activity server calls. Each method puts the current user id into a query map,
 * may add named body fields as ParamSendEntity objects, and passes both with an endpoint constant
 * to NewBaseProcessor's queryFromCloud or postToCloud. Fetches return one field of a
 * ServerResponseActivityJudge. The three paged fetches share one StringPairCache. After each
 * response they store the page index under a key for that list, and a later call with an index
 * other than "0" reads it back to ask for the next page. Pages therefore have to be requested in
 * order, starting from "0".
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseActivityJudge;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityJudgeCloudRepository implements ActivityJudgePresenter {

    /**
     * Keeps the paging index from the last response for each list key in the pair's first slot,
     * with null in the second slot. It lives as long as this repository instance and is shared by
     * all three paged fetches.
     */
    private StringPairCache cache = new StringPairCache();

    /**
     * Queries one judge entry by judge_id for the current user and returns only the
     * activityJudgeInfo field of the response.
     */
    @Override
    public ActivityJudgeInfo fetchJudgeInfo(String id, String queryType) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("judge_id", id);
        return NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeInfo, null, ServerResponseActivityJudge.class).activityJudgeInfo;
    }

    /**
     * Sends the argument as activity_id. Returns the list held in activityJudgeInfos, or null when
     * the response has no such collection.
     */
    @Override
    public List<ActivityJudgeInfo> fetchJudgeInfoList(String afterJudgeId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("activity_id", afterJudgeId);
        ServerResponseActivityJudge responseActivityJudge = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeList, null, ServerResponseActivityJudge.class);
        return responseActivityJudge.activityJudgeInfos != null ? responseActivityJudge.activityJudgeInfos.getList() : null;
    }

    /**
     * The caller's index only chooses between the first page ("0") and the next page. For any
     * other value, the index actually sent comes from the cache entry for this user and judge. It
     * falls back to "0" when nothing is stored or the stored index is empty.
     */
    @Override
    public ActivityJudgeComments fetchJudgeComments(String otherUserId, String judgeId, String index) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("other_user_id", otherUserId);

        // The cursor is kept per other user and judge, so lists for different pairs never share
        // one. For example, user "7" and judge "42" give "AllJudgeComments_7_42".
        String cacheKey = "AllJudgeComments_" + otherUserId + "_" + judgeId;
        String cacheIndex = String.valueOf("0");
        // Example: index "0" always sends 0. Index "1" with a stored pair ("20", null) sends 20.
        // Index "1" with nothing stored sends 0.
        if (!"0".equals(index)) {
            Pair pair = cache.get(cacheKey);
            if (pair != null)
                cacheIndex = (String) pair.first;
            if (TextUtils.isEmpty(cacheIndex))
                cacheIndex = "0";
        }

        // The body carries the judge as activity_id, plus index and limit. Both user ids go in the
        // query map instead.
        List<ParamEntity> params2 = new ArrayList<>();
        ParamSendEntity activity_id = new ParamSendEntity();
        activity_id.setParaName("activity_id");
        activity_id.setContenBody(judgeId);
        params2.add(activity_id);


        ParamSendEntity index1 = new ParamSendEntity();
        index1.setParaName("index");
        index1.setContenBody(String.valueOf(cacheIndex));
        params2.add(index1);

        ParamSendEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        // The page size is the processor's shared defaultLimit, so every paged list in this class
        // asks for the same number of rows.
        limit.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        params2.add(limit);
        ServerResponseActivityJudge responseActivityJudge = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeCommentList, params2, ServerResponseActivityJudge.class);
        // Only a response that contains a comments collection moves the cursor forward. Otherwise
        // the previously stored index stays, and repeating a next-page call sends the same index
        // again.
        if (responseActivityJudge != null && responseActivityJudge.activityJudgeComments != null)
            cache.putPair(cacheKey, responseActivityJudge.activityJudgeComments.getIndex(), null);
        return responseActivityJudge.activityJudgeComments;
    }

    /**
     * Uses the same cached-cursor paging as the comments fetch, keyed only by judge id. The judge
     * goes in the query map as judge_id, and the body holds only index and limit.
     */
    @Override
    public TelecomZones fetchTelecomZones(String judgeId, String index) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("judge_id", judgeId);
        String cacheKey = "AllZonesFromCloud_" + judgeId;
        String cacheIndex = String.valueOf("0");

        if (!"0".equals(index)) {
            Pair pair = cache.get(cacheKey);
            if (pair != null)
                cacheIndex = (String) pair.first;
            if (TextUtils.isEmpty(cacheIndex))
                cacheIndex = "0";
        }

        List<ParamEntity> params2 = new ArrayList<>();

        ParamSendEntity index1 = new ParamSendEntity();
        index1.setParaName("index");
        index1.setContenBody(String.valueOf(cacheIndex));
        params2.add(index1);

        ParamSendEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        limit.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        params2.add(limit);

        ServerResponseActivityJudge responseActivityJudge = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeZoneList, params2, ServerResponseActivityJudge.class);
        // Stores the index reported by the zones collection as the cursor for the next call whose
        // index is not "0".
        if (responseActivityJudge != null && responseActivityJudge.telecomZones != null)
            cache.putPair(cacheKey, responseActivityJudge.telecomZones.getIndex(), null);
        return responseActivityJudge.telecomZones;
    }

    /**
     * Pages through the review infos of a judge entry with the same cursor scheme. Its own key
     * prefix keeps its cursor apart from the zone list of the same judge.
     */
    @Override
    public ActivityReviewInfos fetchReviewInfos(String judgeId, String index) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("judge_id", judgeId);
        String cacheKey = "JudgeCommentUsers_" + judgeId;
        String cacheIndex = String.valueOf("0");

        if (!"0".equals(index)) {
            Pair pair = cache.get(cacheKey);
            if (pair != null)
                cacheIndex = (String) pair.first;
            if (TextUtils.isEmpty(cacheIndex))
                cacheIndex = "0";
        }

        List<ParamEntity> params2 = new ArrayList<>();

        ParamSendEntity index1 = new ParamSendEntity();
        index1.setParaName("index");
        index1.setContenBody(String.valueOf(cacheIndex));
        params2.add(index1);

        ParamSendEntity limit = new ParamSendEntity();
        limit.setParaName("limit");
        limit.setContenBody(String.valueOf(NewBaseProcessor.defaultLimit));
        params2.add(limit);

        ServerResponseActivityJudge responseActivityJudge = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeUserList, params2, ServerResponseActivityJudge.class);
        if (responseActivityJudge != null && responseActivityJudge.activityReviewInfos != null) {
            cache.putPair(cacheKey, responseActivityJudge.activityReviewInfos.getIndex(), null);
        }
        return responseActivityJudge.activityReviewInfos;
    }

    /**
     * Uploads the avatar and the picture first and writes the returned ids into judgeInfo, so the
     * object is changed in place before it is posted as the request body. The id argument is sent
     * as the type body field. If either upload throws, the method stops and nothing is posted.
     */
    @Override
    public void submitJudgeInfo(String id, final ActivityJudgeInfo judgeInfo, String picId) throws ConnectException, HttpException, HttpRequestStatusException {
        // The two uploads use different type numbers and different upload endpoints.
        judgeInfo.avatarId = CacheFileUploader.uploadAndGetId(false, judgeInfo.avatar, Integer.valueOf(1), UrlConstant.uploadAvatar);
        judgeInfo.picId = CacheFileUploader.uploadAndGetId(false, picId, Integer.valueOf(2), UrlConstant.uploadImage);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params2 = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("type");
        paramEntity.setContenBody(id);
        params2.add(paramEntity);
        NewBaseProcessor.postToCloud(params, ApiUrlConstants.judgeEnrollNew, judgeInfo, params2, BaseServerResponse.class);
    }

    /**
     * Posts a delete for the given activity id with no body; the method returns nothing.
     */
    @Override
    public void deleteJudge(String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("activity_id", activityId);
        NewBaseProcessor.postToCloud(params, ApiUrlConstants.judgeDelete);
    }

    /**
     * Sends the message text as a body field, with the judge and the target user in the query map.
     * Returns the server's base response so the caller can check the outcome.
     */
    @Override
    public BaseServerResponse postJudgeComment(String judgeId, String otherUserId, String msg) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("activity_id", judgeId);
        params.put("other_user_id", otherUserId);
        List<ParamEntity> params2 = new ArrayList<>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("message");
        paramEntity.setContenBody(msg);
        params2.add(paramEntity);
        return NewBaseProcessor.postToCloud(params, ApiUrlConstants.judgeComment, null, params2, BaseServerResponse.class);
    }

    @Override
    public void cancelJudge(String judgeId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("judge_id", judgeId);
        // the judge detail page's flowers (JudgeDetailPresenter's send) go to the judge
        NewBaseProcessor.postToCloud(params, ApiUrlConstants.judgeSend);
    }

    /**
     * Returns only the activityJudgeState field. The id goes out as activity_id here, whereas
     * fetchJudgeInfo sends judge_id.
     */
    @Override
    public ActivityJudgeState fetchJudgeState(String judgeId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("activity_id", judgeId);
        return NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.judgeState, null, ServerResponseActivityJudge.class).activityJudgeState;
    }
}
