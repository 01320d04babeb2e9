package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gifts extends CollectionBase<Gift> {
	private static final long serialVersionUID = 1L;

	public List<Gift> gifts;

	@Override
	public List<Gift> getList() {
		return gifts;
	}
}
