/*
 * Wraps the list of contestant entries returned by the server and hands it to CollectionBase
 * through getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityJudgeInfos extends CollectionBase<ActivityJudgeInfo> {

	private static final long serialVersionUID = -3688680739435160317L;
	public List<ActivityJudgeInfo> infos;
	
	/**
	 * Returns a fresh copy, empty when infos is null, so callers may change it without touching
	 * the field.
	 */
	@Override
	public List<ActivityJudgeInfo> getList() {
		List<ActivityJudgeInfo> list = new ArrayList<ActivityJudgeInfo>();
		if (infos != null) list.addAll(infos);
		return list;
	}

}
