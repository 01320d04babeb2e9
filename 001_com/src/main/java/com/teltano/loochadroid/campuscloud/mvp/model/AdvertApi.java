package com.teltano.loochadroid.campuscloud.mvp.model;

import android.content.Context;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * Requests about the apps the adverts recommend.
 */
public class AdvertApi {

    /**
     * The token that the app of the client id signs the user in with, as the server answers it.
     */
    public String getGameToken(Context context, String clientId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("client_id", clientId);
        ServerResponse response = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.appToken, null, ServerResponse.class);
        return response == null ? null : response.response;
    }
}
