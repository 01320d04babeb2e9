/*
 * Community collection plus its manager; getList exposes communities, which starts as an empty
 * Vector.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.List;
import java.util.Vector;

public class Communities extends CollectionBase<SchoolCommunity> {

	public List<SchoolCommunity> communities = new Vector<SchoolCommunity>();
	public UserEntity manager;
	@Override
	public List<SchoolCommunity> getList() {
		return communities;
	}

}
