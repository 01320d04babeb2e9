/*
 * Mutable holder of a message id and an all flag, read through public fields and not derived from
 * BaseEvent.
 */
package com.teltano.loochadroid.model;

public class CommentEvent {
	
	public boolean all;
	public String messageId;
	
	public CommentEvent(String mid, boolean all) {
		super();
		messageId = mid;
		this.all = all;
	}

}
