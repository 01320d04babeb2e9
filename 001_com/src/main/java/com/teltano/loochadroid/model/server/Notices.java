package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notices extends CollectionBase<Notice> {
	private static final long serialVersionUID = 1L;

	public List<Notice> notices;

	@Override
	public List<Notice> getList() {
		return notices;
	}
}
