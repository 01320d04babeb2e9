package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Relations extends CollectionBase<Relation> {
	private static final long serialVersionUID = 1L;

	public List<Relation> relations;

	@Override
	public List<Relation> getList() {
		return relations;
	}
}
