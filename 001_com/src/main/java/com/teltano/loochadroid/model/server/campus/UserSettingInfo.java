package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public Map<Integer, String> settings;
}
