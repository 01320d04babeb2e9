package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletHistorys extends CollectionBase<WalletHistory> {
	private static final long serialVersionUID = 1L;

	public List<WalletHistory> list;

	@Override
	public List<WalletHistory> getList() {
		return list;
	}
}
