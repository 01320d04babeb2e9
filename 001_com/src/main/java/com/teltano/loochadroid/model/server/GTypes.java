package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GTypes extends CollectionBase<GType> {
	private static final long serialVersionUID = 1L;

	public List<GType> list;

	@Override
	public List<GType> getList() {
		return list;
	}
}
