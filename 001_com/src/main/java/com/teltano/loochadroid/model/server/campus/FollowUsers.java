package com.teltano.loochadroid.model.server.campus;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import com.teltano.loochadroid.model.server.CollectionBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUsers extends CollectionBase<FollowUser> {
	private static final long serialVersionUID = 1L;

	public List<FollowUser> users;

	@Override
	public List<FollowUser> getList() {
		ArrayList<FollowUser> list = new ArrayList<FollowUser>();
		if (users != null) {
			list.addAll(users);
		}
		return list;
	}
}
