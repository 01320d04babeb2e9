package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseRecommendStudent;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;

import java.util.HashMap;

/**
 * Loads the students the server recommends to the signed-in user.
 */
public class RecommendProcessor extends EntityProcessor2<RecommendStudent> {
	private static RecommendProcessor instance;

	public static RecommendProcessor getInstance() {
		if (instance == null) {
			instance = new RecommendProcessor();
		}
		return instance;
	}

	/**
	 * The recommended students (RecommendStudents) when the answer holds them, else the server's
	 * message (a String, possibly null); null when the request fails.
	 */
	public Object loadRecommendStudents() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			ServerResponseRecommendStudent response = requestAs(params, UrlConstant.recommend, ServerResponseRecommendStudent.class);
			if (response == null) {
				return null;
			}
			if (response.getRecommends() != null) {
				return response.getRecommends();
			}
			return response.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
