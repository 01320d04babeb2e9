package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoes extends CollectionBase<UserEntity> {
	private static final long serialVersionUID = 1L;

	public String activity_id;
	public List<UserEntity> users = new ArrayList<UserEntity>();

	@Override
	public List<UserEntity> getList() {
		return users;
	}
}
