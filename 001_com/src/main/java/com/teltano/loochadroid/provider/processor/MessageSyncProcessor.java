package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.ServerResponseGroupRecommend;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * Requests about the user's groups that keep nothing on the device.
 */
public class MessageSyncProcessor {

    /**
     * The groups recommended to the user in an enterprise (1: the campus).
     */
    public GroupRecommends getGroupRecommends(int enterpriseId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("enterprise_id", String.valueOf(enterpriseId));
        ServerResponseGroupRecommend response = NewBaseProcessor.queryFromCloud(headers,
                ApiUrlConstants.enterpriseGroupRecommend, null, ServerResponseGroupRecommend.class);
        return response == null ? null : response.groupRecommends;
    }
}
