package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friends extends CollectionBase<Friend> {
	private static final long serialVersionUID = 1L;

	public List<Friend> friends;

	@Override
	public List<Friend> getList() {
		return friends;
	}
}
