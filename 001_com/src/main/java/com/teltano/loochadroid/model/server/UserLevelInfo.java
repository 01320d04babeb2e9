package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLevelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String level;
	public String honorary_id;
	public String honorary_title;
	public String add_credit_sum;
	public String next_level_credit;

	public String getHonorary_title() {
		return honorary_title;
	}

	public String getLevel() {
		return level;
	}
}
