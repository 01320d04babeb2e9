/*
 * Implements the Wi-Fi portal calls with one shared pattern. Each builds a UrlConstant and sends
 * form, query-string or XML data through HttpClient2. A negative status becomes ConnectException,
 * and any status other than 200 or 409 becomes HttpException; the XML body is then parsed with
 * ShWifiXmlParser. The saved logoff URL in CampusSettings ties the calls together: authenticate
 * stores it on response code 50, and logoff and logoffByIp clear it on code 150. Parse failures
 * are printed and returned as null.
 */
package com.teltano.wifi.api.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.wifi.api.ShWifiService;
import com.teltano.wifi.model.ShWifiAuthenticationReply;
import com.teltano.wifi.model.ShWifiLogoffReply;
import com.teltano.wifi.model.ShWifiOnlineReq;
import com.teltano.wifi.model.ShWifiOnlineResp;
import com.teltano.wifi.utils.ShDES3Util;
import com.teltano.wifi.utils.ShWifiXmlParser;

import org.apache.http.HttpStatus;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ShWifiServiceImpl implements ShWifiService{

	/**
	 * 登录
	 */
	@Override
	public ShWifiAuthenticationReply authenticate(String userName, String password, boolean saveCredentials)
			throws ConnectException, HttpException, HttpRequestStatusException {

		/**获取登陆界面时，保存的地址*/
		String loginUrl = CampusSettings.wifiRedirect.loginUrl;

		// The same saved URL is the POST target and is also sent back in the OriginatingServer
		// field.
		UrlConstant urlConstant = new UrlConstant(loginUrl, HttpMethod.POST, false);

		/**加密后AuthParam*/
		List<ParamEntity> paramEntitys = new ArrayList<>();
		// The account gets the @stu1 suffix, and ShDES3Util encrypts the whole string into the
		// AuthParam field.
		String authParam = "UserName="+userName+"@stu1@@@Password="+password;
		ParamSendEntity authParamEntity;
		try {
			authParamEntity = new ParamSendEntity();
			authParamEntity.setParaName("AuthParam");
			authParamEntity.setContenBody(ShDES3Util.encodeShWifi(authParam));
			paramEntitys.add(authParamEntity);
		} catch (Exception e1) {
			// If encryption fails, AuthParam is left out, but the request is still sent with the
			// remaining fields.
			e1.printStackTrace();
		}

		ParamSendEntity button = new ParamSendEntity();
		button.setParaName("button");
		button.setContenBody("Login");
		paramEntitys.add(button);

		ParamSendEntity FNAME = new ParamSendEntity();
		FNAME.setParaName("FNAME");
		FNAME.setContenBody(String.valueOf(0));
		paramEntitys.add(FNAME);

		ParamSendEntity OriginatingServer = new ParamSendEntity();
		OriginatingServer.setParaName("OriginatingServer");
		OriginatingServer.setContenBody(loginUrl);
		paramEntitys.add(OriginatingServer);

		HttpResult httpRes = HttpClient2.postParams(urlConstant, null, paramEntitys);

		int code = httpRes.getStatusCode();
		// A negative status means no HTTP response arrived. A 409 is accepted like a 200, and its
		// body is parsed as well.
		if(code < 0){
			throw new ConnectException();
		} else if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CONFLICT) {
		} else {
			throw new HttpException(code);
		}

		ShWifiAuthenticationReply reply = null;
		try {
			String response = httpRes.getResponseText();
			reply = ShWifiXmlParser.getShWifiAuthenticationReply(new ByteArrayInputStream(response.getBytes("UTF-8")));

			if(reply != null) {
				// Credentials and the logoff URL are saved only when responseCode is the string
				// 50. Any other code returns the reply unchanged for the caller to inspect.
				if(TextUtils.equals(reply.responseCode, String.valueOf(50))) {
					if(saveCredentials) {
						CampusSettings.saveWifiLoginCredentials(userName, password);
					}

					CampusSettings.saveLogoffUrl(reply.logoffUrl);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure while reading or parsing makes the method return null, even after a 200,
			// and skips any save not yet done.
			reply = null;
		}
		return reply;
	}

	@Override
	public ShWifiLogoffReply logoff() throws ConnectException, HttpException, HttpRequestStatusException {

		String logoffUrl = CampusSettings.getLogoffUrl();

		// The only target is the URL that authenticate saved, and the request is built with
		// HttpMethod.GET.
		UrlConstant urlConstant = new UrlConstant(logoffUrl, HttpMethod.GET, false);

		HttpResult httpRes = HttpClient2.post(urlConstant, null);

		int code = httpRes.getStatusCode();
		if(code < 0){
			throw new ConnectException();
		} else if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CONFLICT) {
		} else {
			throw new HttpException(code);
		}

		ShWifiLogoffReply reply = null;
		try {
			String response = httpRes.getResponseText();
			reply = ShWifiXmlParser.getShWifiLogoffReply(new ByteArrayInputStream(response.getBytes("UTF-8")));
			if(reply != null && TextUtils.equals(reply.responseCode, String.valueOf(150))) {
				// Response code 150 clears the saved URL, so a later logoff does not reuse it.
				CampusSettings.saveLogoffUrl("");
			}
		} catch(Exception e) {
			e.printStackTrace();
			reply = null;
		}
		return reply;
	}

	@Override
	public ShWifiAuthenticationReply authenticateWithServer(String url, String userName, String password, boolean saveCredentials) throws ConnectException, HttpException, HttpRequestStatusException {
		// Unlike authenticate, only AuthParam is posted and the logoff URL is not saved.
		// Credentials are still saved when responseCode is 50 and saveCredentials is set.
		UrlConstant urlConstant = new UrlConstant(url, HttpMethod.POST, false);

		/**加密后AuthParam*/
		List<ParamEntity> paramEntitys = new ArrayList<>();
		String authParam = "UserName="+userName+"@stu1@@@Password="+password;
		ParamSendEntity authParamEntity;
		try {
			authParamEntity = new ParamSendEntity();
			authParamEntity.setParaName("AuthParam");
			authParamEntity.setContenBody(ShDES3Util.encodeShWifi(authParam));
			paramEntitys.add(authParamEntity);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpResult httpRes = HttpClient2.postParams(urlConstant, null, paramEntitys);

		int code = httpRes.getStatusCode();
		if(code < 0){
			throw new ConnectException();
		} else if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CONFLICT) {
		} else {
			throw new HttpException(code);
		}

		ShWifiAuthenticationReply reply = null;
		try {
			String response = httpRes.getResponseText();
			reply = ShWifiXmlParser.getShWifiAuthenticationReply(new ByteArrayInputStream(response.getBytes("UTF-8")));

			if(saveCredentials && reply != null && TextUtils.equals(reply.responseCode, String.valueOf(50))) {
				CampusSettings.saveWifiLoginCredentials(userName, password);
			}

		} catch(Exception e) {
			e.printStackTrace();
			reply = null;
		}
		return reply;
	}

	@Override
	public ShWifiOnlineResp queryOnline() throws ConnectException, HttpException, HttpRequestStatusException {
		String url = CampusSettings.shWifiServer + "/indiviQuery";

		String ts1 = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		DecimalFormat df = new DecimalFormat("00000");
		// The stamp is 14 timestamp digits, the literal 01, a zero-padded random number from 0 to
		// 99999 and a zero-padded random number from 1 to 99999, 26 characters in all. For
		// example, a draw of 42 is written as 00042.
		String ts2 = df.format(new Random().nextInt(100000));
		String ts3 = df.format(new Random().nextInt(99999) + 1);
		String requestStamp	= ts1 + "01" + ts2 + ts3;

		// The saved Wi-Fi account gets the same @stu1 suffix as at login and is wrapped with the
		// stamp into the XML request body.
		String requestMsg = new ShWifiOnlineReq(requestStamp, CampusSettings.getWifiLoginAccount() + "@stu1").getXml();

		UrlConstant urlConstant = new UrlConstant(url, HttpMethod.POST, false);

		// The XML goes out through postJson. If parsing the reply fails, the method returns null.
		HttpResult httpRes = HttpClient2.postJson(urlConstant, null, requestMsg, null);

		int code = httpRes.getStatusCode();
		if(code < 0){
			throw new ConnectException();
		} else if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CONFLICT) {
		} else {
			throw new HttpException(code);
		}

		ShWifiOnlineResp shWifiOnlineResp = null;
		try {
			String response = httpRes.getResponseText();
			shWifiOnlineResp = ShWifiXmlParser.getShWifiOnlineResp(new ByteArrayInputStream(response.getBytes("UTF-8")));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return shWifiOnlineResp;
	}

	@Override
	public ShWifiLogoffReply logoffByIp(String wlanuserip, String nasip) throws ConnectException, HttpException, HttpRequestStatusException {

		// Both the padded and the raw forms are kept. The URL uses the padded ones, while the
		// clearing check below accepts either form of each parameter in the saved logoff URL.
		String nasipEncode = "nasIp=" + CommonTextUtils.padVersionSegments(nasip);
		String wlanuseripEncode = "wlanuserip=" + CommonTextUtils.padVersionSegments(wlanuserip);

		String nasIpBeforeEncode = "nasIp=" + nasip;
		String wlanuseripBeforeEncode = "wlanuserip=" + wlanuserip;

		String url = CampusSettings.shWifiServer + "/indiviLogout?" + nasipEncode + "&" + wlanuseripEncode;

		UrlConstant urlConstant = new UrlConstant(url, HttpMethod.GET, false);

		HttpResult httpRes = null;
		httpRes = HttpClient2.post(urlConstant, null);

		int code = httpRes.getStatusCode();
		if(code < 0){
			throw new ConnectException();
		} else if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CONFLICT) {
		} else {
			throw new HttpException(code);
		}

		ShWifiLogoffReply shWifiLogoffReply = null;
		try {
			String response = httpRes.getResponseText();
			shWifiLogoffReply = ShWifiXmlParser.getShWifiLogoffReply(new ByteArrayInputStream(response.getBytes("UTF-8")));

			if(shWifiLogoffReply != null && TextUtils.equals(shWifiLogoffReply.responseCode, String.valueOf(150))) {

				String logoffUrl = CampusSettings.getLogoffUrl();

				// only forget the saved logoff url if it belongs to the same session
				if(!TextUtils.isEmpty(logoffUrl) && (logoffUrl.contains(nasipEncode) || logoffUrl.contains(nasIpBeforeEncode)) && (logoffUrl.contains(wlanuseripEncode) || logoffUrl.contains(wlanuseripBeforeEncode))) {
					CampusSettings.saveLogoffUrl("");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			shWifiLogoffReply = null;
		}
		return shWifiLogoffReply;
	}
}
