package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameUserEntity extends UserEntity {
	private static final long serialVersionUID = 1L;

	public String school_name;
	public String gender;
	public String birthday;
}
