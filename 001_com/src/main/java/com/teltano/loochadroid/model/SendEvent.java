package com.teltano.loochadroid.model;

/**
 * Posted when a publish ends; uploadStatus 0 is success.
 */
public class SendEvent {
	public int uploadStatus;

	public SendEvent(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
