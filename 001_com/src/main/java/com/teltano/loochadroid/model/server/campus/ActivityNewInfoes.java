package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityNewInfoes extends CollectionBase<ActivityNewInfo> {
	private static final long serialVersionUID = 1L;

	// the realtime updates add to a new list
	public List<ActivityNewInfo> infoes = new ArrayList<ActivityNewInfo>();
	/** New activities counted by type. */
	public Map<Integer, Integer> map;

	@Override
	public List<ActivityNewInfo> getList() {
		return infoes;
	}
}
