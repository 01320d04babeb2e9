package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfos;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseActivityJudge extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ActivityJudgeComments activityJudgeComments;
	public ActivityReviewInfos activityReviewInfos;
	public TelecomZones telecomZones;
	public ActivityJudgeInfos activityJudgeInfos;
	public ActivityJudgeInfo activityJudgeInfo;
	public ActivityJudgeState activityJudgeState;
}
