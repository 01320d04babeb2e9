/*
 * Declares the campus Wi-Fi portal operations. These cover logging in against the saved login URL
 * or a given server, logging off by the saved URL or by wlanuserip and nasip, and querying the
 * online state. Each returns the parsed portal reply and reports transport and HTTP status
 * failures as checked exceptions.
 */
package com.teltano.wifi.api;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.BaseProcessor;
import com.teltano.wifi.model.ShWifiAuthenticationReply;
import com.teltano.wifi.model.ShWifiLogoffReply;
import com.teltano.wifi.model.ShWifiOnlineResp;

import java.net.ConnectException;

public interface ShWifiService extends BaseProcessor {

	ShWifiAuthenticationReply authenticate(String userName, String password, boolean saveCredentials) throws ConnectException, HttpException, HttpRequestStatusException;

	ShWifiLogoffReply logoff() throws ConnectException, HttpException, HttpRequestStatusException;

	ShWifiLogoffReply logoffByIp(String wlanuserip, String nasip) throws ConnectException, HttpException, HttpRequestStatusException;

	ShWifiOnlineResp queryOnline() throws ConnectException, HttpException, HttpRequestStatusException;

	ShWifiAuthenticationReply authenticateWithServer(String url, String userName, String password,boolean saveCredentials) throws ConnectException, HttpException, HttpRequestStatusException;
}
