/*
 * Wraps the list of review entries returned by the server and hands it to CollectionBase through
 * getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityReviewInfos extends CollectionBase<ActivityReviewInfo> {

	private static final long serialVersionUID = -3688680739435160317L;
	public List<ActivityReviewInfo> infos;
	
	/**
	 * Returns a fresh copy, empty when infos is null, so callers may change it without touching
	 * the field.
	 */
	@Override
	public List<ActivityReviewInfo> getList() {
		List<ActivityReviewInfo> list = new ArrayList<ActivityReviewInfo>();
		if (infos != null) list.addAll(infos);
		return list;
	}

}
