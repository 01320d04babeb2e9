package com.teltano.loochadroid.model;

/**
 * An action with the status it ended in: 0 for success, -1 for failure.
 */
public class StatusEvent extends BaseEvent {
	int status;

	public StatusEvent(String action, int status) {
		super(action);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
