package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMessages extends CollectionBase<PersonalMessage> {
	private static final long serialVersionUID = 1L;

	public List<PersonalMessage> messages = new ArrayList<PersonalMessage>();

	@Override
	public List<PersonalMessage> getList() {
		return messages;
	}
}
