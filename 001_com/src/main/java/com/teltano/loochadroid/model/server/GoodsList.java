package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsList extends CollectionBase<GoodsItem> {
	private static final long serialVersionUID = 1L;

	public List<GoodsItem> list;

	@Override
	public List<GoodsItem> getList() {
		return list;
	}
}
