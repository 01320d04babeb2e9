package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupOwnTags extends CollectionBase<GroupOwnTag> {
	private static final long serialVersionUID = 1L;

	public List<GroupOwnTag> list;

	@Override
	public List<GroupOwnTag> getList() {
		return list;
	}
}
