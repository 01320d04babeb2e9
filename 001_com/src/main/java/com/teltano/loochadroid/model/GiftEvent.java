/*
 * Event that carries a user id and a BroadcastActions.GiftAction count type alongside the action;
 * both are fixed at construction and read through getters, while the package-private fields stay
 * visible within the model package.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.BroadcastActions;

public class GiftEvent extends BaseEvent {

	String userId;
	BroadcastActions.GiftAction countType;
	
	public GiftEvent(String action, String userId, BroadcastActions.GiftAction countType) {
		super(action);
		this.userId = userId;
		this.countType = countType;
	}

	public String getUserId() {
		return userId;
	}
	public BroadcastActions.GiftAction getCountType() {
		return countType;
	}
}
