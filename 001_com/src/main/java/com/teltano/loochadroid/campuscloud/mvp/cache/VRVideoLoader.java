/*
 * Loads VR videos page by page for the current user. The next page index is kept in a
 * StringPairCache under "_vr_video_<userId>": first holds the next index and second holds the
 * response's getAll() value. A request sends that index with a limit of 10 and, on success, saves
 * the index plus one.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseVR;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VRVideoLoader implements com.teltano.loochadroid.campuscloud.mvp.service.VRVideoService {

    /**
     * The cache belongs to this loader instance, so a new instance starts with no stored position.
     */
    StringPairCache cache = new StringPairCache();
    @Override
    public List<VRVideo> listVRVideos(String datePattern)
            throws HttpRequestStatusException, HttpException, ConnectException {
        List<VRVideo> result = null;

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        String cacheKey = "_vr_video_" + LoochaCookie.getLoochaUserId();
        Pair<String, String> pair = cache.getPair(cacheKey);
        String index = null;
        if( null != pair){
            index = pair.first;
        }

        // A datePattern of "0", or no stored index, restarts from page "0". Otherwise the stored
        // index is used, unless the stored second value reads as true, in which case null is
        // returned without a request.
        if(TextUtils.isEmpty(index) || TextUtils.equals(datePattern,"0")){
            index ="0";
        }else{
            // the second value marks that no further page exists
            if(null != pair
                    && ConvertUtil.stringToBoolean(pair.second)){
                return result;
            }
        }
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();

        ParamEntity param = new ParamSendEntity();
        param.setParaName("index");
        param.setContenBody(index);
        paramEntities.add(param);

        param = new ParamSendEntity();
        param.setParaName("limit");
        param.setContenBody(String.valueOf(10));
        paramEntities.add(param);

        ServerResponseVR serverResponseVR = NewBaseProcessor.queryFromCloud(headers,
                ApiUrlConstants.campusVrVideo, paramEntities,
                ServerResponseVR.class);
        if (serverResponseVR != null && serverResponseVR.vrvideos != null) {
            // The index counts pages, not items: a request at index "0" stores "1", so the next
            // call asks for page 1.
            this.cache.putPair(cacheKey, String.valueOf(ConvertUtil.stringToInt(index)+1), serverResponseVR.vrvideos.getAll());

            result = serverResponseVR.vrvideos.getList();
        }
        // Null when paging has ended or the response or its list is missing.
        return result;
    }


}
