package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditAvatar implements Serializable {
	private static final long serialVersionUID = 1L;

	public String now_credit;
	public String avatar;
	public String savatar;
}
