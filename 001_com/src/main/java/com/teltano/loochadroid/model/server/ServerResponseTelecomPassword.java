package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The telecom Wi-Fi answers: the account and password (telecomWifiRes), the portal addresses
 * and the users online.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseTelecomPassword extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public TelecomWifiRes telecomWifiRes;
	public WifiUrls wifiUrls;
	public WifiUrl wifiUrl;
	public WifiOnlines wifiOnlines;
}
