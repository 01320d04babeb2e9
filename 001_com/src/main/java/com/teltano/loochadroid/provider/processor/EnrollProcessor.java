package com.teltano.loochadroid.provider.processor;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.http.UrlConstant;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/**
 * Enrolment in campus activities: leaving an activity the user has enrolled in.
 */
public class EnrollProcessor {

    private static EnrollProcessor instance;

    public static synchronized EnrollProcessor getInstance() {
        if (instance == null) {
            instance = new EnrollProcessor();
        }
        return instance;
    }

    /**
     * Quits the activity. Returns the server's response text, or null when there is none.
     */
    public String cancelEnroll(String groupId, String activityId) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(activityId)) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", groupId);
        params.put("activity_id", activityId);
        ServerResponse response = NewBaseProcessor.postToCloud(params, UrlConstant.quitActivity);
        return response != null ? response.response : null;
    }
}
