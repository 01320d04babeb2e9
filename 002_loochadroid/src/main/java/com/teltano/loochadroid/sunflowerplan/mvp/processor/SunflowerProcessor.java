/*
 * Wraps each sunflower-credit server endpoint in one method. Each method puts the current user id,
 * plus any extra path values, into a map whose keys match the #name# placeholders in its URL
 * template. It then calls NewBaseProcessor to GET or POST, casts the parsed reply to
 * SunFlowerResponse and returns one field of it. It returns null when the reply itself is null.
 * Transport and status failures reach the caller as the declared exceptions. A single shared
 * instance is reached through getInstance, and the only state it holds is the DEBUG flag.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.processor;

import android.util.Log;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFRewardList;
import com.teltano.loochadroid.model.server.SFShare;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.model.server.SFWatering;
import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.loochadroid.model.server.SunFlowerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SunflowerProcessor {

    /**
     * When true, every method serializes the reply to JSON and logs it under the "andy" tag. It is
     * false by default and no method changes it.
     */
    private boolean DEBUG = false;

    /**
     * The JVM initializes this holder once, on the first getInstance call, under its
     * class-initialization lock. Every caller therefore gets the same instance without explicit
     * locking.
     */
    private static class SunflowerFactory {
        public static SunflowerProcessor processor = new SunflowerProcessor();
    }

    public static SunflowerProcessor getInstance() {
        return SunflowerFactory.processor;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SunflowerProcessor() {
    }

    // 获取用户的征信状态
    public SunFlower getPersonalCredit() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // The userId entry fills the #userId# slot in the template. The null third argument means
        // this GET sends no extra parameters.
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/"), null, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sunFlower : null;
    }

    // 开户
    public SunFlower openPersonalCredit() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // The POST variant takes no parameter list, so only the path placeholders are filled.
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.postToCloud(params, FileUtils.createPostUrl("/#userId#/telecom/sunflower/"), SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sunFlower : null;
    }

    // 获取用户的征信具体状态描述
    public SFDetail getCreditDetail() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/detail"), null, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfDetail : null;
    }

    // 获取征信值属性的具体描述
    public String getCreditDesc(String type) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // The type value goes into the parameter list passed as the third argument, not the
        // placeholder map, because this URL template has no #type# slot.
        List<ParamEntity> list = new ArrayList<>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("type");
        param.setContenBody(type);
        list.add(param);
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/description"), list, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        // Unlike the other methods, this one returns the plain string field of the reply rather
        // than a model object.
        return response != null ? response.response : null;
    }

    // 浇水接口
    public SFWatering postWatering() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.postToCloud(params, FileUtils.createPostUrl("/#userId#/telecom/sunflower/watering"), SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfWatering : null;
    }

    // 获取用户当前的等级
    public SFLevel getCurrentLevel() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/level"), null, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfLevel : null;
    }

    // 获取某个等级的详细信息
    public SFLevel getLevelInfo(String level) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // The level value is placed in the map so it fills the #level# slot, giving one URL per
        // level.
        params.put("level", level);
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/level/#level#"), null, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfLevel : null;
    }

    // 任务提交接口
    public SFTaskResult submitTask(String taskId) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // The taskId fills the #taskId# slot, so each task is submitted to its own URL.
        params.put("taskId", taskId);
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.postToCloud(params, FileUtils.createPostUrl("/#userId#/telecom/sunflower/task/#taskId#"), SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfTaskResult : null;
    }

    // 获取历史记录
    public SFRewardList getRewardList(String index) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        // Two parameters are sent: the caller's index and a fixed limit of "10". Each call
        // therefore asks for one page of ten records starting at index.
        List<ParamEntity> list = new ArrayList<>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("index");
        param.setContenBody(index);
        list.add(param);
        param = new ParamSendEntity();
        param.setParaName("limit");
        param.setContenBody("10");
        list.add(param);
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/reward"), list, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.sfRewards : null;
    }

    // 获取分享信息
    public SFShare getShare() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = (SunFlowerResponse) NewBaseProcessor.queryFromCloud(params, FileUtils.createGetUrl("/#userId#/telecom/sunflower/share"), null, SunFlowerResponse.class);
        if (DEBUG) {
            String json = JsonUtil.getJsonString(response);
            Log.i("andy", json);
        }
        return response != null ? response.shareInfo : null;
    }

}
