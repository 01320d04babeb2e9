/*
 * Community collection with a manager; unlike Communities, its list stays null until set.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;

public class Communitys extends CollectionBase<Community> {

	public List<Community> communities;
	public UserEntity manager;
	@Override
	public List<Community> getList() {
		return communities;
	}

}
