package com.teltano.loochadroid.cachebean;

/**
 * The result of one step of the telecom WiFi check: code 0 is success, any other code tells which
 * check failed. The other fields keep what the step saw: the HTTP status and redirect of the
 * test URL, the page it returned, and the server's status.
 */
public class TelecomWifiChkResult {

	public int code;
	public int httpStatus;
	public String serverStatus;
	public String url;
	public String location;
	public String date;
	public String response;

	public TelecomWifiChkResult() {
	}

	public TelecomWifiChkResult(int code) {
		this.code = code;
	}

	public boolean isOk() {
		return code == 0;
	}

	/**
	 * The code followed by ";", as the check's error list joins them.
	 */
	public String error() {
		return code + ";";
	}
}
