package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplainTypes extends CollectionBase<ComplainType> {
	private static final long serialVersionUID = 1L;

	public List<ComplainType> list;

	@Override
	public List<ComplainType> getList() {
		return list;
	}
}
