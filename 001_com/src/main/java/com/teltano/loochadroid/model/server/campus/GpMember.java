package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The role a user speaks under in a group chat: an anonymous one or the real one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GpMember implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId;
	public String name;
	public String avatar;
	public int gender;
	public boolean anonymous;
	public boolean disabled;
}
