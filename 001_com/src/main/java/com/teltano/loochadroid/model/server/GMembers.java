package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of group members with the group's member count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GMembers extends CollectionBase<GMember> {
	private static final long serialVersionUID = 1L;

	public String member_count;
	public List<GMember> members = new Vector<GMember>();

	@Override
	public List<GMember> getList() {
		return members;
	}
}
