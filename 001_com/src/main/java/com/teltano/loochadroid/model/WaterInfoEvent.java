/*
 * IDEvent for an item identified by sid, carrying either updated counts or a remove flag. The
 * first constructor sets the result code and the praise and comment counts as strings, and the
 * second sets only the flag. Whatever a constructor does not set keeps its default: remove false,
 * code 0, counts null.
 */
package com.teltano.loochadroid.model;

public class WaterInfoEvent extends IDEvent {
	
	boolean remove = false;
	int code;
	String praiseC;
	String commentC;

	public WaterInfoEvent(String action, String sid, int code, String praiseC, String commentC) {
		super(action, sid);
		this.code = code;
		this.praiseC = praiseC;
		this.commentC = commentC;
	}
	
	public WaterInfoEvent(String action, String sid, boolean remove) {
		super(action, sid);
		this.remove = remove;
	}
	public boolean getRemove() {
		return remove;
	}
	public int getCode() {
		return code;
	}
	public String getPraise() {
		return praiseC;
	}
	public String getComment() {
		return commentC;
	}
}
