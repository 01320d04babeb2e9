package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChestCredit implements Serializable {
	private static final long serialVersionUID = 1L;

	public String now_credit;
	public Map<String, Integer> commos;
	public String type;
}
