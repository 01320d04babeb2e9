package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusDepartment extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String school_id;

	public String getName() {
		return name;
	}
}
