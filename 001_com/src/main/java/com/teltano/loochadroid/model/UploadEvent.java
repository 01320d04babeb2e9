/*
 * StatusEvent that carries an upload progress percent and an error code; the three-argument
 * constructor leaves errCode at 0, which getErrCode then reports.
 */
package com.teltano.loochadroid.model;

public class UploadEvent extends StatusEvent{
	
	private int percent; 
	private int errCode = 0;
	
	public UploadEvent(String action, int status, int percent) {
		super(action, status);
		this.percent = percent;
	}
	public UploadEvent(String action, int status, int percent, int errCode) {
		super(action, status);
		this.percent = percent;
		this.errCode = errCode;
	}
	public int getPercent() {
		return percent;
	}
	
	public int getErrCode() {
		return errCode;
	}
}
