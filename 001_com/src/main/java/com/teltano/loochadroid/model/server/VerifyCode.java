package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The answer to a code request. A code in it fills the code field; without one, users of cities
 * 57 to 69 get a tip instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyCode implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String cityId;
}
