package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionCredit extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String action_name;
	public String action_type;
	public String add_credit_max;
	public String add_credit_min;
	public String decrease_credit_max;
	public String decrease_credit_min;
}
