/*
 * Wraps the list of judge comments returned by the server and hands it to CollectionBase through
 * getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityJudgeComments extends CollectionBase<ActivityJudgeComment> {

	private static final long serialVersionUID = -3688680739435160317L;
	public List<ActivityJudgeComment> comments;
	
	/**
	 * Returns a fresh copy, empty when comments is null, so callers may change it without touching
	 * the field.
	 */
	@Override
	public List<ActivityJudgeComment> getList() {
		List<ActivityJudgeComment> list = new ArrayList<ActivityJudgeComment>();
		if (comments != null) list.addAll(comments);
		return list;
	}

}
