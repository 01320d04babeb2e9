/*
 * Keeps, for each server role, a list of candidate addresses read lazily from string-array
 * resources, plus a current index, so callers can fail over by stepping to the next entry. Each
 * get* loads its list on first use, wraps the index back to 0 once it has run off the end, and
 * returns the current entry. Each next* advances the index and then calls the matching getter.
 * resolveServers walks the store and telecom lists with DNS lookups until a host resolves.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.UrlConstant;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAddressPool {
	/**
	 * Lazily created singleton; all state lives in the instance fields.
	 */
	private static ServerAddressPool instance;

	// 升级锚点服务器
	private List<String> updateAddresses;
	/**
	 * Each list stays null until its getter first runs; each index starts at 0 and points at the
	 * entry in use.
	 */
	public volatile int updateAddressIndex;
	// 宕机文件服务器
	private List<String> fileServerAddresses;
	private volatile int fileServerIndex;
	// Web服务器
	private List<String> webServerIps;
	private volatile int webServerIndex;
	// 上传数据服务器
	private List<String> uploadServerIps;
	private volatile int uploadServerIndex;
	// 宕机下载存储服务器
	private List<String> storeServerIps;
	private volatile int storeServerIndex;
	// xmpp服务器
	private List<String> xmppServerIps;
	/**
	 * Public, like updateAddressIndex, and the only list here with no next* method.
	 */
	public volatile int xmppServerIndex;
	// 微群服务器
	private List<String> circleServerIps;
	private volatile int circleServerIndex;
	//直播服务器
	private List<String> liveServerIps;
	private volatile int liveServerIndex;
	//电信认证服务器
	private List<String> telecomServerAddresses;
	private volatile int telecomServerIndex;
	// 应用下载域名
	private List<String> storeMainUrls;
	private volatile int storeMainUrlIndex;

	private ServerAddressPool() {
	}

	public static ServerAddressPool getInstance() {
		if (instance == null) {
			synchronized (ServerAddressPool.class) {
				if (instance == null) {
					instance = new ServerAddressPool();
				}
			}
		}
		return instance;
	}

	public String getUpdateAddress() {
		if (updateAddresses == null) {
			// Arrays.asList gives a fixed-size view of the resource array; an empty array would
			// make get(0) throw.
			updateAddresses = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.app_update_address));
		}
		// Wraps to the first entry once next* calls have stepped past the last.
		int index = updateAddressIndex;
		if (index >= updateAddresses.size()) {
			index = 0;
			updateAddressIndex = 0;
		}
		return updateAddresses.get(index);
	}

	public String nextUpdateAddress() {
		updateAddressIndex++;
		return getUpdateAddress();
	}

	public String getFileServerAddress() {
		if (fileServerAddresses == null) {
			fileServerAddresses = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.file_server_address));
		}
		// Wraps only when the index equals the size, e.g. a list of 3 with index 3 returns entry 0
		// and resets the index.
		if (fileServerIndex == fileServerAddresses.size()) {
			fileServerIndex = 0;
		}
		return fileServerAddresses.get(fileServerIndex);
	}

	public String getWebServerIp() {
		if (webServerIps == null) {
			webServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.web_server_ip));
		}
		// Uses >= like getUpdateAddress, so any index past the end wraps.
		if (webServerIndex >= webServerIps.size()) {
			webServerIndex = 0;
		}
		return webServerIps.get(webServerIndex);
	}

	public String nextWebServerIp() {
		webServerIndex++;
		return getWebServerIp();
	}

	public String getUploadServerIp() {
		if (uploadServerIps == null) {
			uploadServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.upload_server_ip));
		}
		if (uploadServerIndex == uploadServerIps.size()) {
			uploadServerIndex = 0;
		}
		return uploadServerIps.get(uploadServerIndex);
	}

	public String nextUploadServerIp() {
		uploadServerIndex++;
		return getUploadServerIp();
	}

	public String getStoreServerIp() {
		if (storeServerIps == null) {
			storeServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.store_server_ip));
		}
		if (storeServerIndex == storeServerIps.size()) {
			storeServerIndex = 0;
		}
		return storeServerIps.get(storeServerIndex);
	}

	public String nextStoreServerIp() {
		storeServerIndex++;
		return getStoreServerIp();
	}

	public String getXmppServerIp() {
		if (xmppServerIps == null) {
			xmppServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.xmpp_server_ip));
		}
		if (xmppServerIndex == xmppServerIps.size()) {
			xmppServerIndex = 0;
		}
		return xmppServerIps.get(xmppServerIndex);
	}

	public String getCircleServerIp() {
		if (circleServerIps == null) {
			circleServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.circle_server_ip));
		}
		if (circleServerIndex == circleServerIps.size()) {
			circleServerIndex = 0;
		}
		return circleServerIps.get(circleServerIndex);
	}

	public String nextCircleServerIp() {
		circleServerIndex++;
		return getCircleServerIp();
	}

	public String getStoreMainUrl(){
		if (storeMainUrls == null) {
			storeMainUrls = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.store_main_url));
		}
		if (storeMainUrlIndex == storeMainUrls.size()) {
			storeMainUrlIndex = 0;
		}
		return storeMainUrls.get(storeMainUrlIndex);
	}
	
	public String nextStoreMainUrl(){
		storeMainUrlIndex ++;
		return getStoreMainUrl();
	}
	
	public String getTelecomServerAddress(){
		if (telecomServerAddresses == null) {
			telecomServerAddresses = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.get_telecom_server_address));
		}
		if (telecomServerIndex == telecomServerAddresses.size()) {
			telecomServerIndex = 0;
		}
		return telecomServerAddresses.get(telecomServerIndex);
	}
	
	public String nextTelecomServerAddress(){
		telecomServerIndex ++;
		return getTelecomServerAddress();
	}
	
	public void resolveServers(){
		// Each step performs a blocking name lookup, the store list first, then the telecom list.
		resolveStoreMainUrl();
		resolveTelecomAddress();		
	}
	
	private void resolveStoreMainUrl(){
		try {
			InetAddress.getByName(extractHost(getStoreMainUrl()));
			// Only after a successful lookup is the full store URL, not just its host, stored in
			// UrlConstant.cachedHost.
			UrlConstant.cachedHost = getStoreMainUrl();
		} catch (UnknownHostException e) {
			nextStoreMainUrl();
			// Stops once advancing has wrapped the index to 0; starting from entry 0 that is one
			// pass over the list, and if no entry resolves, cachedHost stays unchanged.
			if(storeMainUrlIndex != 0){
				resolveStoreMainUrl();
			}
		}
	}
	
	private void resolveTelecomAddress(){
		try {
			InetAddress.getByName(extractHost(getTelecomServerAddress()));
		} catch (UnknownHostException e) {
			nextTelecomServerAddress();
			// Same wrap-around stop as the store lookup; here a resolving address simply leaves
			// the index on it.
			if(telecomServerIndex != 0){
				resolveTelecomAddress();
			}
		}
	}
	
	public String extractHost(String url){
		if (null == url || url.trim().equals(""))
			return "";
		String 返回值 = "";
		Matcher matcher = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(url);
		if(matcher.find()){
			返回值 = matcher.group();
		}
		return 返回值;
	}

	public String getLiveServerIp() {
		if (liveServerIps == null) {
			liveServerIps = Arrays.asList(LoochaApplication.getInstance().getResources().getStringArray(R.array.live_server_ip));
		}
		if (liveServerIndex == liveServerIps.size()) {
			liveServerIndex = 0;
		}
		return liveServerIps.get(liveServerIndex);
	}

	public String nextLiveServerIp() {
		liveServerIndex++;
		return getLiveServerIp();
	}
}
