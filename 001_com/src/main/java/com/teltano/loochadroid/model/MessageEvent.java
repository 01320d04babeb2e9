package com.teltano.loochadroid.model;

/**
 * An EventBus message: message names it; index or logicId says which tab or item it is about.
 */
public class MessageEvent {

	public String message;
	public int index;
	public String logicId;

	public MessageEvent(String message) {
		this.message = message;
	}

	public MessageEvent(String message, int index) {
		this.message = message;
		this.index = index;
	}

	public MessageEvent(String message, String logicId) {
		this.message = message;
		this.logicId = logicId;
	}
}
