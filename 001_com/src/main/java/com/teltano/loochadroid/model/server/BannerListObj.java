package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerListObj extends CollectionBase<BannerInfo> {
	private static final long serialVersionUID = 1L;

	public List<BannerInfo> list;

	@Override
	public List<BannerInfo> getList() {
		return list;
	}
}
