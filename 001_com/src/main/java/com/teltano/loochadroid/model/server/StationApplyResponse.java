package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StationApplyResponse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public RecSchools recSchools;

	/**
	 * The schools recommended for a station.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RecSchools implements Serializable {
		private static final long serialVersionUID = 1L;

		public List<RecommendSchool> recommends;
	}
}
