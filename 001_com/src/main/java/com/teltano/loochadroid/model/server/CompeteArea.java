package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteArea extends CollectionBase<CompeteInfo> {
	private static final long serialVersionUID = 1L;

	public List<CompeteInfo> list;

	@Override
	public List<CompeteInfo> getList() {
		return list;
	}
}
