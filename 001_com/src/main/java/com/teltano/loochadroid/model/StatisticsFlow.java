/*
 * Accumulates traffic totals for one date, split into mobile and wifi upload and download; each
 * add method adds its argument to the running value rather than replacing it.
 */
package com.teltano.loochadroid.model;

public class StatisticsFlow {

	public String sDate;
	public long date;
	/**
	 * The counters start at 0 and are public, so direct assignment bypasses accumulation; as
	 * floats they keep about seven digits, so adding 0.5 to 16777216 leaves the value unchanged.
	 */
	public float upload_mobile = 0f;
	public float upload_wifi =0f;
	public float download_mobile = 0f;
	public float download_wifi = 0f;
	public float getUpload_mobile() {
		return upload_mobile;
	}
	public void addUpload_mobile(float upload_mobile) {
		this.upload_mobile += upload_mobile;
	}
	public float getUpload_wifi() {
		return upload_wifi;
	}
	public void addUpload_wifi(float upload_wifi) {
		this.upload_wifi += upload_wifi;
	}
	public float getDownload_mobile() {
		return download_mobile;
	}
	public void addDownload_mobile(float download_mobile) {
		this.download_mobile += download_mobile;
	}
	public float getDownload_wifi() {
		return download_wifi;
	}
	public void addDownload_wifi(float download_wifi) {
		this.download_wifi += download_wifi;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getsDate() {
		return sDate;
	}
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
}
