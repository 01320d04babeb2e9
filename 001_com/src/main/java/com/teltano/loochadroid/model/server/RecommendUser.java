package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserInfo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user the server recommends, with why: type says whether by school, distance, hometown or a
 * group they share (groupId, groupName).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendUser implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public int type;
	public UserInfo user;
	public String schoolName;
	public String name;
	public String avatar;
	public String hometown;
	public Integer distance;
	public String groupId;
	public String groupName;
	public String from;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDisabled() {
		return null;
	}
}
