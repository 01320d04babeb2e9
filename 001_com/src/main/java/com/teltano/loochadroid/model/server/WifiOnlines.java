package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The devices online on the user's campus wifi account, with the server time of the answer and
 * the address that unbinds a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiOnlines implements Serializable {
	private static final long serialVersionUID = 1L;

	public long time;
	public String redirect;
	public List<WifiOnline> list;

	public String getRedirect() {
		return redirect;
	}

	public List<WifiOnline> getList() {
		return list;
	}
}
