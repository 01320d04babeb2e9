package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The answer to a code request. In some cities (ids 57 to 69) the code comes back in the answer
 * rather than by SMS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyCode implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String cityId;
}
