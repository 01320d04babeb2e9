package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskUserInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The user's pairs counted by status: 0 asked by one side, 1 by both, 2 complete. */
	public Map<Integer, Integer> statusCount;
	/** The pairs of the status asked for. */
	public List<MARecommendUser> list;

	public Map<Integer, Integer> getStatusCount() {
		return statusCount;
	}
}
