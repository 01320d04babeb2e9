package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.IdList;

import java.util.HashMap;

/**
 * The contestants of a college activity: the users its organizer enters into its contest.
 */
public class ContestantProcessor {

    private static final ContestantProcessor instance = new ContestantProcessor();

    public static ContestantProcessor getInstance() {
        return instance;
    }

    /** The users of the list join the activity as contestants. */
    public void addContestants(String activityId, IdList idList) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("activity_id", activityId);
        ActivityProcessor.getInstance().requestWithBody(params, UrlConstant.activityPlayers, idList);
    }
}
