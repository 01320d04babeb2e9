/*
 * Declares telecom WiFi operations over BaseProcessor. Eighteen of its nineteen methods declare
 * ConnectException, HttpException and HttpRequestStatusException; parseWifiCheck declares only
 * IOException. Several methods return WifiUrl from different argument sets: code and targetUrl,
 * micro and targetUrl, those plus a spaceCode, or a name alone.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import android.util.Pair;

import com.teltano.loochadroid.cachebean.TelecomWifiChkResult;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.model.server.WifiUrl;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.io.IOException;
import java.net.ConnectException;

public interface TelecomWifiPresenter extends BaseProcessor {
	/**
	 * The android.util.Pair result exposes the String as first and the TelecomWifiRes as second.
	 * fetchWifiResByPage returns the same shape.
	 */
	Pair<String, TelecomWifiRes> fetchWifiResult() throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * pageSize is an int.
	 */
	Pair<String, TelecomWifiRes> fetchWifiResByPage(int pageSize) throws ConnectException, HttpException, HttpRequestStatusException;
	TelecomWifiRes fetchTelecomWifi(String mid) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrl(String code, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	boolean isWifiOnline() throws ConnectException, HttpException, HttpRequestStatusException;
	WifiOnlines fetchWifiOnlines() throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl resolveWifiUrl(String micro,String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	void resetWifi() throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Turns a String message into a TelecomWifiChkResult and declares IOException only, so network
	 * exception handlers do not cover it. checkTelecomWifi returns the same type with no argument.
	 */
	TelecomWifiChkResult parseWifiCheck(String message) throws IOException;
	WifiUrl getWifiUrlByApCode(String code, String targetUrl, String spaceCode) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * mid is a long here, while the other ids in this interface are Strings.
	 */
	String getWifiKey(long mid,String loginUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlByName(String name) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlByUser(String code, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Three String arguments, so swapping macAddress and wifiSsid still compiles.
	 */
	String buildWifiRequest(String userUrl, String macAddress, String wifiSsid) throws ConnectException, HttpException, HttpRequestStatusException;
	String getWifiToken()throws ConnectException, HttpException, HttpRequestStatusException;
	boolean isWifiConnected() throws ConnectException, HttpException, HttpRequestStatusException;
	TelecomWifiRes fetchTelecomWifiById(String mac) throws ConnectException, HttpException, HttpRequestStatusException;
	String getWifiMessage(String exists) throws ConnectException, HttpException, HttpRequestStatusException;
	TelecomWifiChkResult checkTelecomWifi() throws ConnectException, HttpException, HttpRequestStatusException;
}
