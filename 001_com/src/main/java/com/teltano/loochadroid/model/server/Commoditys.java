package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commoditys extends CollectionBase<Commodity> {
	private static final long serialVersionUID = 1L;

	public List<Commodity> commodityList;

	@Override
	public List<Commodity> getList() {
		return commodityList;
	}
}
