/*
 * Response holder with four independent user-list sections: recommends, taskUserInfos,
 * maRecommendUsers and authUserInfos. Each is bound by Jackson from the key named by its accessor
 * pair, and unknown keys are ignored. Any section the reply omits stays null, so callers must
 * check each getter before use.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AuthUserInfos;
import com.teltano.loochadroid.model.server.campus.MARecommendUsers;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.model.server.campus.TaskUserInfos;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseRecommendStudent extends BaseServerResponse {

	private static final long serialVersionUID = -4823973376416763186L;
	private RecommendStudents recommends;
	private TaskUserInfos taskUserInfos;
	private MARecommendUsers maRecommendUsers;
	private AuthUserInfos authUserInfos;

	public RecommendStudents getRecommends() {
		return recommends;
	}

	public void setRecommends(RecommendStudents recommends) {
		this.recommends = recommends;
	}

	public TaskUserInfos getTaskUserInfos() {
		return taskUserInfos;
	}

	public void setTaskUserInfos(TaskUserInfos taskUserInfos) {
		this.taskUserInfos = taskUserInfos;
	}

	/**
	 * Jackson lowercases only the leading capital of MaRecommendUsers, so the key is
	 * maRecommendUsers, matching the field.
	 */
	public MARecommendUsers getMaRecommendUsers() {
		return maRecommendUsers;
	}

	public void setMaRecommendUsers(MARecommendUsers maRecommendUsers) {
		this.maRecommendUsers = maRecommendUsers;
	}

	public AuthUserInfos getAuthUserInfos() {
		return authUserInfos;
	}

	public void setAuthUserInfos(AuthUserInfos authUserInfos) {
		this.authUserInfos = authUserInfos;
	}

}
