package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityNotices extends CollectionBase<CommunityNotice> {
	private static final long serialVersionUID = 1L;

	public List<CommunityNotice> notices;

	@Override
	public List<CommunityNotice> getList() {
		return notices;
	}
}
