package com.teltano.loochadroid.model.server;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The credit a user holds now and in all, with the additions (commos) an action just earned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCredit extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String now_credit;
	public String all_credit;
	public Map<String, Integer> commos;

	public String getNow_credit() {
		return now_credit;
	}

	public Map<String, Integer> getCommos() {
		return commos;
	}
}
