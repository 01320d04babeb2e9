package com.teltano.loochadroid.model.server.campus;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import com.teltano.loochadroid.model.server.CollectionBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schools extends CollectionBase<School> {
	private static final long serialVersionUID = 1L;

	public List<School> schools;

	@Override
	public List<School> getList() {
		ArrayList<School> list = new ArrayList<School>();
		if (schools != null) {
			list.addAll(schools);
		}
		return list;
	}
}
