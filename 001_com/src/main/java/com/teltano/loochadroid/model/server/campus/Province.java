package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Province extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	/**
	 * True for a municipality: a province that is its own city, so no city is picked.
	 */
	public boolean provinCity;
}
