package com.teltano.loochadroid.model;

import com.teltano.utils.ToastCompat;

/**
 * A toast for the resumed screen to show. Message type 2 and 3 are handed to the app framework
 * instead of being shown as a toast.
 */
public class ToastEvent extends BaseEvent {
	String message;
	int messageType;
	ToastCompat.ToastPriority toastColor;
	int duration;

	public ToastEvent(String action, String message, int messageType, ToastCompat.ToastPriority toastColor, int duration) {
		super(action);
		this.message = message;
		this.messageType = messageType;
		this.toastColor = toastColor;
		this.duration = duration;
	}

	public String getMessage() {
		return message;
	}

	public int getMessageType() {
		return messageType;
	}

	public ToastCompat.ToastPriority getToastColor() {
		return toastColor;
	}

	public int getDuration() {
		return duration;
	}
}
