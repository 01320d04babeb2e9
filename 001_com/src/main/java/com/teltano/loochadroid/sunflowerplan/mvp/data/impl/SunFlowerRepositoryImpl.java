/*
 * Implements the sunflower repository as stateless calls to the cloud processor. Each method
 * builds a new map holding the current user id read from LoochaCookie, sends it through
 * NewBaseProcessor.queryFromCloud or postToCloud with SunFlowerResponse as the target class, and
 * returns one field of that response, so a single response type carries every endpoint's payload.
 * A null response turns into a null return, and no exception is caught, so processor failures
 * reach the caller. With no fields, the methods share no state and need no call order.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.data.impl;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFShare;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.model.server.SFTelecomUserPrivileges;
import com.teltano.loochadroid.model.server.SFWatering;
import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.loochadroid.model.server.SunFlowerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.utils.FileUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SunFlowerRepositoryImpl implements SunFlowerRepository {
    @Override
    public SunFlower fetchSunFlower() throws HttpRequestStatusException, HttpException, ConnectException{
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        // The path holds a #userId# token while the id itself travels in postParams;
        // queryFromCloud gets null as its third argument because this call has no extra query
        // parameters.
        SunFlowerResponse response = NewBaseProcessor.queryFromCloud(postParams, FileUtils.createGetUrl("/#userId#/telecom/sunflower/"),
                null, SunFlowerResponse.class);
        return response != null ? response.sunFlower : null;
    }

    @Override
    public SunFlower initSunFlower() throws HttpRequestStatusException, HttpException, ConnectException{
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        // Same path as fetchSunFlower; the two differ only in the URL builder and in calling
        // postToCloud, which takes no query-parameter list.
        SunFlowerResponse response = NewBaseProcessor.postToCloud(postParams, FileUtils.createPostUrl("/#userId#/telecom/sunflower/"),
                SunFlowerResponse.class);
        return response != null ? response.sunFlower : null;
    }

    @Override
    public SFDetail fetchDetail() throws HttpRequestStatusException, HttpException, ConnectException{
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = NewBaseProcessor.queryFromCloud(postParams, FileUtils.createGetUrl("/#userId#/telecom/sunflower/detail"),
                null, SunFlowerResponse.class);
        // Reads sfDetail, the same type that GrowUpRecordView.showDetail takes.
        return response != null ? response.sfDetail : null;
    }

    @Override
    public String fetchDescription(String type) throws HttpRequestStatusException, HttpException, ConnectException{
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());

        // Extra query parameters go in a list of ParamSendEntity name and value pairs, the third
        // argument of queryFromCloud; here it holds just the type.
        List getParams = new ArrayList<>();
        ParamSendEntity typeParam = new ParamSendEntity();
        typeParam.setParaName("type");
        // No null or empty check is made on type before it is set as the parameter body.
        typeParam.setContenBody(type);
        getParams.add(typeParam);

        SunFlowerResponse response = NewBaseProcessor.queryFromCloud(postParams, FileUtils.createGetUrl("/#userId#/telecom/sunflower/description"),
                getParams, SunFlowerResponse.class);
        // The description comes back in the response's general response field, not a dedicated
        // one.
        return response != null ? response.response : null;
    }

    @Override
    public SFWatering waterFlower() throws HttpRequestStatusException, HttpException, ConnectException{
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse result = NewBaseProcessor.postToCloud(postParams, FileUtils.createPostUrl("/#userId#/telecom/sunflower/watering"),
                SunFlowerResponse.class);
        // Watering posts only the user id and reads the sfWatering payload.
        return result != null ? result.sfWatering : null;
    }

    @Override
    public SFLevel fetchCurrentLevel()throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        // Uses the UrlConstant.privilegeLevel endpoint rather than a FileUtils path; unlike
        // fetchLevel, no level entry is sent.
        SunFlowerResponse result = NewBaseProcessor.queryFromCloud(postParams, UrlConstant.privilegeLevel,
                null, SunFlowerResponse.class);
        return result != null ? result.sfLevel : null;
    }

    @Override
    public SFLevel fetchLevel(String level)throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        // HashMap accepts null values, so a null level is not rejected here; for example
        // fetchLevel("3") sends userId plus level 3 to privilegeLevelOf.
        postParams.put("level", level);
        SunFlowerResponse result = NewBaseProcessor.queryFromCloud(postParams, UrlConstant.privilegeLevelOf,
                null, SunFlowerResponse.class);
        return result != null ? result.sfLevel : null;
    }

    @Override
    public SFTaskResult startTask(String taskId)throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        // startTask and finishTask send the same two entries and read the same sfTask field; only
        // the endpoint constant differs, privilegeTask here and sunflowerTask in finishTask.
        postParams.put("taskId", taskId);
        SunFlowerResponse result = NewBaseProcessor.postToCloud(postParams, UrlConstant.privilegeTask,
                SunFlowerResponse.class);
        return result != null ? result.sfTask : null;
    }

    @Override
    public SFTaskResult finishTask(String taskId)throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        postParams.put("taskId", taskId);
        SunFlowerResponse result = NewBaseProcessor.postToCloud(postParams, UrlConstant.sunflowerTask,
                SunFlowerResponse.class);
        return result != null ? result.sfTask : null;
    }

    @Override
    public SFTelecomUserPrivileges fetchPrivilegeHistory(String index)throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());

        List getParams = new ArrayList<>();
        ParamSendEntity indexParam = new ParamSendEntity();
        indexParam.setParaName("index");
        indexParam.setContenBody(index);
        getParams.add(indexParam);

        ParamSendEntity limitParam = new ParamSendEntity();
        limitParam.setParaName("limit");
        // The page size is fixed at the string "10"; only index comes from the caller, so tracking
        // the paging position is the caller's job.
        limitParam.setContenBody("10");
        getParams.add(limitParam);

        SunFlowerResponse result = NewBaseProcessor.queryFromCloud(postParams, UrlConstant.privilegeRecord,
                getParams, SunFlowerResponse.class);
        // telecomPrivHisList holds the SFTelecomUserPrivileges wrapper, not a bare list.
        return result != null ? result.telecomPrivHisList : null;
    }

    @Override
    public SFShare fetchShareInfo()throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("userId", LoochaCookie.getLoochaUserId());
        SunFlowerResponse response = NewBaseProcessor.queryFromCloud(postParams, FileUtils.createGetUrl("/#userId#/telecom/sunflower/share"),
                null, SunFlowerResponse.class);
        // Share info is read from the share path through the plain query call with no extra
        // parameters.
        return response != null ? response.shareInfo : null;
    }
}
