/*
 * Looks up school news on the server, either near a coordinate or by school name, and returns the
 * parsed SchoolNews object or null. The class extends NewBaseProcessor to reuse its queryFromCloud
 * helper, while its storage hooks do nothing: no table name, an empty insertOrUpdate, and
 * notifyDataChanged returning false, so these results are never written locally. Both lookups
 * treat a response as usable only when its status equals "0".
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.SchoolNewsService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.SchoolmateServerResponse;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolNewsCloudProcessor extends NewBaseProcessor<SchoolNews> implements SchoolNewsService {


    /**
     * Null because this processor keeps no table; results are only returned to the caller.
     */
    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public void insertOrUpdate(SchoolNews schoolNews, SQLiteDatabase database) throws Exception {

    }

    @Override
    public boolean notifyDataChanged() {
        return false;
    }

    @Override
    public SchoolNews getNearbySchoolNews(double lat, double lon) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("lat");
        // Coordinates are sent as String.valueOf text, for example 31.25 becomes "31.25";
        // longitude goes under the name "lng".
        param.setContenBody(String.valueOf(lat));
        postParams.add(param);
        // The variable is reused for the second entity; the first one is already in the list, so
        // reassigning it does not change what was added.
        param = new ParamSendEntity();
        param.setParaName("lng");
        param.setContenBody(String.valueOf(lon));
        postParams.add(param);
        SchoolmateServerResponse serverResponse = queryFromCloud(params, ApiUrlConstants.schoolNearbyNew, postParams, SchoolmateServerResponse.class);
        // TextUtils.equals returns false for a null status, so a response without a status yields
        // null.
        if (serverResponse != null && TextUtils.equals(serverResponse.getStatus(), "0")) {
            return serverResponse.schoolNews;
        }

        return null;
    }


    @Override
    public SchoolNews getSchoolNews(String schoolName) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("name");
        param.setContenBody(schoolName);
        postParams.add(param);
        SchoolmateServerResponse serverResponse = queryFromCloud(params, ApiUrlConstants.schoolSearchNew, postParams, SchoolmateServerResponse.class);
        // The name search also requires schoolNews and its docs to be non-null, whereas the nearby
        // lookup returns schoolNews even if it is null.
        if (serverResponse != null && TextUtils.equals(serverResponse.getStatus(), "0")) {
            if (serverResponse.schoolNews != null) {
                if (serverResponse.schoolNews.docs != null)
                    return serverResponse.schoolNews;
            }
        }
        return null;
    }

}
