/*
 * Holder of a message id and its praise count, kept as a string; the fields are public and the
 * class does not extend BaseEvent.
 */
package com.teltano.loochadroid.model;

public class PraiseCountEvent{
	public String messgaeId;
	public String praiseCount;

	public PraiseCountEvent(String mid, String praiseCount) {
		super();
		this.messgaeId = mid;
		this.praiseCount = praiseCount;
	}

}
