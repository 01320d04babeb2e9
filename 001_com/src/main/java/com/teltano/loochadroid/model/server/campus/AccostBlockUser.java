package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user the signed-in user blocked, keyed by the other user's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccostBlockUser implements ServerEntity<String> {
	private static final long serialVersionUID = 1L;

	public String other_user_id;
	public String update_time;
	public String disabled;

	@Override
	public String getId() {
		return other_user_id;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}
}
