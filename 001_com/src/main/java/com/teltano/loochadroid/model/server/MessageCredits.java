package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCredits extends CollectionBase<MessageCredit> {
	private static final long serialVersionUID = 1L;

	public List<MessageCredit> credits;

	@Override
	public List<MessageCredit> getList() {
		return credits;
	}
}
