/*
 * Wraps the server's first-sight-lover and personality-tag endpoints as blocking calls that return
 * parsed model objects and keep no local cache. Each method puts the current user id into a string
 * map, adds the other arguments as named ParamSendEntity values, and hands both to
 * NewBaseProcessor's static postToCloud or queryFromCloud with FirstSightLoverResponse or
 * BaseServerResponse as the target type. Fetch methods return one field of the response: lovers,
 * lover or userLabelList, or null when no response came back. The only state shared across calls
 * is a per-user "recommend" integer kept through ApplicationUtil: queryFirstSightLovers sends it
 * when logged in and then overwrites it with the value the server returns.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.FirstSightLoverResponse;
import com.teltano.loochadroid.model.server.FirstSightLovers;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.PersonalityTags;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the provider-level FirstSightLoverProcessor interface of the same simple name, which
 * is why that interface is written fully qualified here.
 */
public class FirstSightLoverProcessor implements com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor {

    /**
     * Nearby-lovers page query. Gender, limit, lng, lat and index are always sent; logged-in users
     * also send version, birth city, school group and the stored recommend value, so the request
     * depends on the login state at call time.
     */
    @Override
    public FirstSightLovers queryFirstSightLovers(String longitude, String latitude, int index, int limit) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        // A logged-out caller sends gender "0"; otherwise the numeric gender from the cached self
        // profile is turned into a string.
        String gender = LoochaCookie.isLoggedIn() ? String.valueOf(CampusSettings.getSelfProfile().gender) : "0";
        // The user id goes into the map and not into the params list; every method in this class
        // follows the same split.
        map.put("user_id", LoochaCookie.getLoochaUserId());
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("gender");
        paramSendEntity.setContenBody(gender);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("limit");
        paramSendEntity.setContenBody(String.valueOf(limit));
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lng");
        paramSendEntity.setContenBody(String.valueOf(longitude));
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lat");
        paramSendEntity.setContenBody(String.valueOf(latitude));
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("index");
        paramSendEntity.setContenBody(String.valueOf(index));
        params.add(paramSendEntity);

        // Profile-based filters are added only when logged in, because
        // CampusSettings.getSelfProfile() is read for each of them.
        if (LoochaCookie.isLoggedIn()) {
            paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("v");
            paramSendEntity.setContenBody(String.valueOf(1));
            params.add(paramSendEntity);
            // A profile with no birth city sends cityId "0" (0L turned into a string) rather than
            // omitting the parameter.
            long cityId = null != CampusSettings.getSelfProfile().birth_city_id ? CampusSettings.getSelfProfile().birth_city_id.longValue() : 0L;
            paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("cityId");
            paramSendEntity.setContenBody(String.valueOf(cityId));
            params.add(paramSendEntity);
            String school_id_ = CampusSettings.getSelfProfile().school_group_id;
            // A null or empty school group id becomes "0", so groupId is always present for
            // logged-in callers.
            if (TextUtils.isEmpty(school_id_)) {
                school_id_ = "0";
            }
            paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("groupId");
            paramSendEntity.setContenBody(school_id_);
            params.add(paramSendEntity);
            // The preference key is the fixed prefix plus the user id, so each account on the
            // device keeps its own recommend value; the same key must be used by the write after
            // the response.
            int recommend = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "key_sight_lover_recommend" + LoochaCookie.getLoochaUserId());
            paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("recommend");
            paramSendEntity.setContenBody(String.valueOf(recommend));
            params.add(paramSendEntity);
        }

        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ServerUrls.loveNew, params, FirstSightLoverResponse.class);
        // Stores the server's latest recommend value so the next logged-in query sends it back.
        // For example, if the server returns recommend 3, the next request carries recommend=3.
        if (response != null) {
            ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "key_sight_lover_recommend" + LoochaCookie.getLoochaUserId(), response.lovers.recommend.intValue());
        }
        return response == null ? null : response.lovers;
    }

    /**
     * Notice list paged backwards from the "before" cursor supplied by the caller, always asking
     * for 12 entries with version 1.
     */
    @Override
    public FirstSightLovers getFirstSightLovers(String before) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> map = new HashMap<String, String>();
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("before");
        paramSendEntity.setContenBody(before);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("limit");
        paramSendEntity.setContenBody(String.valueOf(12));
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("v");
        paramSendEntity.setContenBody(String.valueOf(1));
        params.add(paramSendEntity);
        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ServerUrls.loveNotice, params, FirstSightLoverResponse.class);
        return response == null ? null : response.lovers;
    }

    /**
     * Posts a state change toward another user, with the caller's coordinates passed through
     * unchanged, and returns the single lover record from the response, or null.
     */
    @Override
    public FirstSightLover createFirstSightLover(int state, String otherId, String lng, String lat) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> map = new HashMap<String, String>();
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("otherId");
        paramSendEntity.setContenBody(otherId);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("state");
        paramSendEntity.setContenBody(String.valueOf(state));
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lng");
        paramSendEntity.setContenBody(lng);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lat");
        paramSendEntity.setContenBody(lat);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("v");
        paramSendEntity.setContenBody("1");
        params.add(paramSendEntity);
        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ApiUrlConstants.loveCreate, params, FirstSightLoverResponse.class);
        return response == null ? null : response.lover;
    }

    /**
     * Sends the whole lover object as the request body. The response is parsed only to surface
     * errors through the declared exceptions, and nothing is returned.
     */
    @Override
    public void updateFirstSightLover(FirstSightLover lover) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        NewBaseProcessor.postToCloud(map, ServerUrls.loveUpload, lover, BaseServerResponse.class);
    }

    /**
     * Fetches one lover record for the given other user id, sending version 1.
     */
    @Override
    public FirstSightLover getFirstSightLover(String otherId) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("otherId");
        paramSendEntity.setContenBody(otherId);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("v");
        paramSendEntity.setContenBody(String.valueOf(1));
        params.add(paramSendEntity);
        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ServerUrls.loveUser, params, FirstSightLoverResponse.class);
        return response != null ? response.lover : null;
    }

    @Override
    public PersonalityTags getPersonalityTags(boolean isTeacher) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        // A teacher maps to type 0 and anyone else to type 1; no params list is sent, only the
        // map.
        map.put("type", String.valueOf(isTeacher ? 0 : 1));
        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ServerUrls.studentLabelList, null, FirstSightLoverResponse.class);
        return response != null ? response.userLabelList : null;
    }

    /**
     * Sends the id list as the request body to ApiUrlConstants.studentLabelCreate and ignores the
     * parsed response.
     */
    @Override
    public void deleteFirstSightLovers(IdList ids) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        NewBaseProcessor.postToCloud(map, ApiUrlConstants.studentLabelCreate, ids, null, BaseServerResponse.class);
    }

    /**
     * Reads another user's personality tags, keyed by other_user_id in the map.
     */
    @Override
    public PersonalityTags fetchPersonalityTags(String otherUserId) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("other_user_id", otherUserId);
        FirstSightLoverResponse response = NewBaseProcessor.postToCloud(map, ServerUrls.studentLabels, null, FirstSightLoverResponse.class);
        return response != null ? response.userLabelList : null;
    }

    /**
     * Recommendation search, sent through queryFromCloud rather than postToCloud, with each blank
     * argument replaced by a default so all four parameters are always sent.
     */
    @Override
    public FirstSightLovers searchFirstSightLovers(String lng, String lat, String gender, String groupId) throws HttpRequestStatusException, ConnectException, HttpException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lng");
        // Blank coordinates become "0". For example, a null lng and lat with a null gender send
        // lng=0, lat=0, gender=1.
        paramSendEntity.setContenBody(TextUtils.isEmpty(lng) ? "0" : lng);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("lat");
        paramSendEntity.setContenBody(TextUtils.isEmpty(lat) ? "0" : lat);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("gender");
        paramSendEntity.setContenBody(TextUtils.isEmpty(gender) ? "1" : gender);
        params.add(paramSendEntity);
        paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("groupId");
        // A blank group id becomes "0", the same fallback the logged-in query uses.
        paramSendEntity.setContenBody(TextUtils.isEmpty(groupId) ? "0" : groupId);
        params.add(paramSendEntity);

        FirstSightLoverResponse response = NewBaseProcessor.queryFromCloud(map, ApiUrlConstants.loverRecommend, params, FirstSightLoverResponse.class);
        return response == null ? null : response.lovers;
    }
}
