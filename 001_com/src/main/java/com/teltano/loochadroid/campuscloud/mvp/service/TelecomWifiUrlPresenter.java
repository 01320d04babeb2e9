/*
 * Declares WiFi URL operations over BaseProcessor. Every method except enableWifi and disableWifi
 * declares ConnectException, HttpException and HttpRequestStatusException. Four methods return a
 * Pair of a String and a TelecomWifiRes, chosen by an int action, a boolean flag, or both. Many
 * others return WifiUrl from two or three String arguments.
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

import java.net.ConnectException;

public interface TelecomWifiUrlPresenter extends BaseProcessor {
	/**
	 * The Pair results of this and the next three methods expose the String as first and the
	 * TelecomWifiRes as second.
	 */
	Pair<String, TelecomWifiRes> fetchWifiPairByType(int action) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Adds a token flag and a wifiCode to the action. fetchWifiPairForced takes a replace flag
	 * instead, and fetchWifiPairByState takes the flag alone.
	 */
	Pair<String, TelecomWifiRes> fetchWifiPairWithKey(int action, boolean token, String wifiCode) throws ConnectException, HttpException, HttpRequestStatusException;
    Pair<String, TelecomWifiRes> fetchWifiPairForced(int action, boolean replace) throws ConnectException, HttpException, HttpRequestStatusException;
	Pair<String, TelecomWifiRes> fetchWifiPairByState(boolean token) throws ConnectException, HttpException, HttpRequestStatusException;
	void disconnectWifi(String logoutUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlByWifiCode(String password, String loginUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	TelecomWifiRes fetchWifiResByName(String loginUser) throws ConnectException, HttpException, HttpRequestStatusException;
	TelecomWifiRes fetchWifiResByKey(String wifiCode) throws ConnectException, HttpException, HttpRequestStatusException;
    /**
     * Three String arguments, so their order is not checked by the compiler.
     */
    String buildWifiSignature(String authToken, String loginUrl, String macAddress) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * The one array parameter in the interface. An empty array is accepted by the signature as
	 * readily as a filled one.
	 */
	TelecomWifiChkResult checkWifiBatch(String[] checkUrls, String selectedUrlKey, String wifiAuthKey) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiOnlines fetchWifiOnlineList() throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlPair(String logoutUrl, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlTriple(String logoutUrl, String targetUrl, String deviceMac) throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * getWifiUrlByMac and getWifiUrlByAccount have identical parameter lists (router, targetUrl),
	 * so only the method name chooses between them.
	 */
	WifiUrl getWifiUrlByMac(String router, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	WifiUrl getWifiUrlByAccount(String router, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
	String getWifiSsid() throws ConnectException, HttpException, HttpRequestStatusException;
	/**
	 * Returns nothing and declares no checked exceptions, as does disableWifi.
	 */
	void enableWifi(String wifiName);
	void disableWifi(String roomPassword);
    boolean isWifiReady() throws ConnectException, HttpException, HttpRequestStatusException;
    WifiUrl getWifiUrlByHost(String macPrefix, String targetUrl) throws ConnectException, HttpException, HttpRequestStatusException;
    /**
     * Three Strings where getWifiUrlByHost takes two.
     */
    WifiUrl getWifiUrlByDevice(String loginUrl, String targetUrl, String macAddress) throws ConnectException, HttpException, HttpRequestStatusException;
	String getWifiProfile(String wifiId)throws ConnectException, HttpException, HttpRequestStatusException;
	String getWifiHost(String profilePrefix)throws ConnectException, HttpException, HttpRequestStatusException;
}
