package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidePages extends CollectionBase<GuidePage> {
	private static final long serialVersionUID = 1L;

	public List<GuidePage> list;

	@Override
	public List<GuidePage> getList() {
		return list;
	}
}
