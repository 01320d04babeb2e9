package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of the weekly user rank: each user with the count the rank is ordered by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRanks extends CollectionBase<UserRanks.Rank> {
	private static final long serialVersionUID = 1L;

	public List<Rank> list;

	@Override
	public List<Rank> getList() {
		return list;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Rank extends UserInfo {
		private static final long serialVersionUID = 1L;
		public Integer count;
	}
}
