/*
 * Fetches telecom password adverts for the current user and hands them to UniverseDataProcessor,
 * and separately posts a job value to the advert-job endpoint. getStatusCode reads the time and
 * out values saved in SyncTimeStore under a key built from the user id and package name. It sends
 * them with fixed platform and version parameters, then passes the returned adverts, the server's
 * out value, that key and the store to loadUniverseData. getStatusMessage shares no state with
 * getStatusCode.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelecomAdvertJobService implements ServerStatusService {

    @Override
    public int getStatusCode() throws ConnectException, HttpException,
            HttpRequestStatusException {
        String time = "1";
        String out = "1";
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        // The key combines a "_v3_" tag, the user id and the app package name, so each user in
        // each package keeps separate values.
        String key = "queryTelecomPwdAdverInfo_v3_" + LoochaCookie.getLoochaUserId() + "_" + LoochaApplication.getInstance().getPackageName();
        Pair<String, String> pair = SyncTimeStore.getInstance().getPair(key);
        // A missing pair, or an empty field in it, falls back to "1". For example, a stored pair
        // ("", "5") yields time "1" and out "5".
        if (pair != null) {
            time = pair.first;
            if (TextUtils.isEmpty(time)) {
                time = "1";
            }
            out = pair.second;
            if (TextUtils.isEmpty(out)) {
                out = "1";
            }
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("platform");
        // platform is always "1" and v is always "9"; only time and out vary between calls.
        paramEntity.setContenBody("1");
        params.add(paramEntity);

        ParamEntity paramVersion = new ParamSendEntity();
        paramVersion.setParaName("v");
        paramVersion.setContenBody("9");
        params.add(paramVersion);

        ParamEntity timeParam = new ParamSendEntity();
        timeParam.setParaName("time");
        timeParam.setContenBody(time);
        params.add(timeParam);
        ParamEntity outParam = new ParamSendEntity();
        outParam.setParaName("out");
        outParam.setContenBody(out);
        params.add(outParam);


        ServerResponseCampusActivity serverResponse = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.telecomAdvert, params, ServerResponseCampusActivity.class);
        if(serverResponse != null && serverResponse.telecomAdverts != null){
            // The collection is tagged with the user id and the TelecomPwdAdvertInfo class name,
            // and the adverts list from the response is used directly.
            UniverseDataCollection universeDataCollection = new UniverseDataCollection<TelecomPwdAdvertInfo>();
            universeDataCollection.userId = LoochaCookie.getLoochaUserId();
            universeDataCollection.type = TelecomPwdAdvertInfo.class.getName();
            universeDataCollection.dataList = serverResponse.telecomAdverts.adverts;
            if(!TextUtils.equals(time,String.valueOf(serverResponse.telecomAdverts.time))){
            }
            // Passes "0", the server's out value as a string, "false" and 0 along with the same
            // key and SyncTimeStore. The time returned by the server is not passed on.
            ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(universeDataCollection, key, "0", String.valueOf(serverResponse.telecomAdverts.out), "false",0, syncTimeStore);

            if (serverResponse.telecomAdverts != null && serverResponse.telecomAdverts.adverts != null){
                // The result is the number of adverts received. It is 0 when the response,
                // telecomAdverts or the adverts list is null.
                return serverResponse.telecomAdverts.adverts.size();
            }
        }
        return 0;
    }

    @Override
    public String getStatusMessage(String job)
            throws ConnectException, HttpException, HttpRequestStatusException {
        // A blank job returns null without any request.
        if (CommonTextUtils.isBlank(job))
            return null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("job");
        paramEntity.setContenBody(job);
        params.add(paramEntity);

        // The job is sent as a parameter through the postToCloud overload that takes a UrlConstant
        // address; the method returns the response string.
        BaseServerResponse response = NewBaseProcessor.postToCloud(headers, UrlConstant.advertJob, null, params, BaseServerResponse.class);
        return response.response;
    }
}
