/*
 * Wraps a single UserInfoes list under the key users; this class declares no ignore-unknown
 * annotation of its own.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserInfoes;

public class ServerResponseUserInfoes extends BaseServerResponse {

	private static final long serialVersionUID = -5514086082457501650L;
	private UserInfoes users;

	public UserInfoes getUsers() {
		return users;
	}

	public void setUsers(UserInfoes users) {
		this.users = users;
	}

}
