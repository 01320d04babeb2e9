/*
 * BaseEvent that adds a user id, set once by the constructor and read by getUserId.
 */
package com.teltano.loochadroid.model;

public class UserEvent extends BaseEvent {

	String mUserId;

	public UserEvent(String action, String userId) {
		super(action);
		mUserId = userId;
	}
	public String getUserId() {
		return mUserId;
	}

}
