/*
 * Event that carries an integer result code and optionally an order id; the two-argument
 * constructor leaves orderId null, so getOrderId returns null for those events.
 */
package com.teltano.loochadroid.model;

public class CodeEvent extends BaseEvent{
	
	int mCode = -1;
	String orderId;
	public CodeEvent(String action, int code) {
		super(action);
		mCode = code;
	}

	public CodeEvent(String action, int code, String orderId) {
		super(action);
		mCode = code;
		this.orderId = orderId;
	}

	public int getCode()
	{
		return mCode;
	}

	public String getOrderId() {
		return orderId;
	}
}
