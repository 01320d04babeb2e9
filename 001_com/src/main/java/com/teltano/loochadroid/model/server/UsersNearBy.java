/*
 * Wraps the nearby-user list from a JSON response as a CollectionBase.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UsersNearBy extends CollectionBase<UserNearBy>{

	private static final long serialVersionUID = 2519501678846873149L;
	public List<UserNearBy> users;
	@Override
	public ArrayList<UserNearBy> getList() {
		// Builds a fresh list on each call, so a null users gives an empty list, and edits to the
		// result leave users unchanged.
		ArrayList<UserNearBy> list = new ArrayList<UserNearBy>();
		if(users!=null){
			list.addAll(users);
		}
		return list;
	}

	
}
