package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityUserInfoes extends CollectionBase<ActivityUserEntity> {
	private static final long serialVersionUID = 1L;

	public List<ActivityUserEntity> users;

	@Override
	public List<ActivityUserEntity> getList() {
		return users;
	}
}
