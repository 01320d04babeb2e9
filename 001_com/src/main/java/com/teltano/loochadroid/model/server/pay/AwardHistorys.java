package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AwardHistorys extends CollectionBase<AwardHistory> {
	private static final long serialVersionUID = 1L;

	public List<AwardHistory> list;

	@Override
	public List<AwardHistory> getList() {
		return list;
	}
}
