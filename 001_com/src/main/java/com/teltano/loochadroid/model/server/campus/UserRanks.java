package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of the popularity ranking: the users in rank order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRanks extends CollectionBase<UserRanks.UserRank> {
	private static final long serialVersionUID = 1L;

	public List<UserRank> ranks;

	@Override
	public List<UserRank> getList() {
		return ranks;
	}

	/** One ranked user: who, from where, and the praise that places the user. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserRank implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		public String user_id;
		public String name;
		public String avatar;
		public String praise_sum;
		public String school_name;
		public String depart_name;
		public String gender;
	}
}
