/*
 * Response holder with one TelecomInfo section; it declares no ignore-unknown annotation of its
 * own.
 */
package com.teltano.loochadroid.model.server;

public class ServerResponseThirdparty extends BaseServerResponse {
	private static final long serialVersionUID = 7935540850854774662L;
	private TelecomInfo telecomInfo;

	public TelecomInfo getTelecomInfo() {
		return telecomInfo;
	}

	public void setTelecomInfo(TelecomInfo telecomInfo) {
		this.telecomInfo = telecomInfo;
	}

}
