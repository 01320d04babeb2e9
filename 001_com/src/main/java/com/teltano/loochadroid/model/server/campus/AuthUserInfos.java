package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthUserInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<AuthUserInfo> infos;
	public String index;
}
