/*
 * Wraps the system WifiManager for one Context. It reports and toggles Wi-Fi, turns scan results
 * into an ArrayAdapter of SSIDs for a simple list, joins open networks by SSID and manages a
 * single Wi-Fi lock. connect, setWifiLock and disconnect share the _Lock field, and each releases
 * any lock this instance holds before taking a new one or dropping it. Several getters return null
 * instead of throwing when Wi-Fi is off or no list exists.
 */
package com.zalvilio.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.widget.ArrayAdapter;

import com.zalvilio.utils.Strings;
import com.zalvilio.utils.Tools;

import java.util.Iterator;
import java.util.List;

public class WifiUtils {
	// 定义一个WifiManager对象
	private WifiManager _Wifi;
	private Context _Context;
	private WifiManager.WifiLock _Lock;

	/***
	 * 获取到Wifi服务
	 * 
	 * @param mContext
	 */
	public WifiUtils(Context mContext) {
		_Context = mContext;
		_Wifi = (WifiManager) _Context.getSystemService(Context.WIFI_SERVICE);
	}

	/***
	 * 获取Wifi网络扫描列表
	 * 
	 * @return
	 */
	public List<ScanResult> getScanResults() {
		// Scan results are read only while Wi-Fi is enabled. Otherwise null is returned, and
		// getSSIDList passes it on as a null adapter.
		if (getEnableStatus()) {
			return _Wifi.getScanResults();
		}
		return null;
	}

	/***
	 * 获取SSID列表
	 * 
	 * @return
	 */
	public ArrayAdapter<String> getSSIDList() {
		List<ScanResult> mWifiList = getScanResults();
		return getSSIDList(mWifiList);
	}

	/***
	 * 获取SSID列表
	 * 
	 * @param mWifiList
	 * @return
	 */
	public ArrayAdapter<String> getSSIDList(List<ScanResult> mWifiList) {
		ArrayAdapter<String> mWifiAdapter = null;
		if (mWifiList != null) {
			int count = mWifiList.size();
			// The array keeps scan order, and an SSID seen from several access points appears once
			// per result.
			String[] mWifiString = new String[count];
			for (int i = 0; i < count; i++) {
				mWifiString[i] = mWifiList.get(i).SSID;
			}
			mWifiAdapter = getSSIDList(mWifiString);
		}
		return mWifiAdapter;
	}

	public ArrayAdapter<String> getSSIDList(String[] mWifiString) {
		ArrayAdapter<String> mWifiAdapter = null;
		if (mWifiString != null) {
			mWifiAdapter = new ArrayAdapter<String>(_Context,
					android.R.layout.simple_list_item_1, mWifiString);

		}
		return mWifiAdapter;
	}

	/***
	 * 获得当前Wifi状态
	 * 
	 * @return
	 */
	public boolean getEnableStatus() {
		return _Wifi.isWifiEnabled();
	}

	/**
	 * 设置当前状态
	 * 
	 * @param enabled
	 */
	public void setStatus(boolean enabled) {
		_Wifi.setWifiEnabled(enabled);
	}

	/**
	 * 打开wifi
	 */
	public boolean enable() {
		// 打开wifi
		boolean ss = _Wifi.isWifiEnabled();
		if (!ss) {
			_Wifi.setWifiEnabled(true);
		}
		// Polls up to five times, one second apart, so the calling thread can block for about five
		// seconds. The returned value is the last state read, which may still be false.
		int temp = 5;
		while (!ss) {
			temp--;
			ss = _Wifi.isWifiEnabled();
			SystemClock.sleep(1000);
			if (temp <= 0) {
				break;
			}
		}

		return ss;
	}

	/**
	 * 连接指定SSID的开放wifi，成功返回0，否则返回1
	 */
	public int connect(String SSID) {
		int flag = 1;
		if (!Strings.isEmpty(SSID)) {
			int netId = -1;
			// Reuses a saved configuration for this SSID if one exists, and otherwise builds an
			// open one.
			WifiConfiguration tempConfig = getConfig(SSID);
			if (tempConfig == null) {
				WifiConfiguration config = new WifiConfiguration();
				config.allowedAuthAlgorithms.clear();
				config.allowedGroupCiphers.clear();
				config.allowedKeyManagement.clear();
				config.allowedPairwiseCiphers.clear();
				config.allowedProtocols.clear();
				// Configured SSIDs are stored in double quotes, so MyNet is written as "MyNet";
				// getConfig compares the same quoted form.
				config.SSID = "\"" + SSID + "\"";
				// KeyMgmt.NONE, with every other set cleared, describes an open network without
				// encryption.
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.status = WifiConfiguration.Status.ENABLED;
				// addNetwork returns -1 on failure, which skips enabling and leaves flag at 1.
				netId = _Wifi.addNetwork(config);
				System.out.println("add NetworkId: " + netId);
			} else {
				netId = tempConfig.networkId;
			}
			if (netId >= 0) {
				// The true argument disables the other configured networks so the device tries
				// this one.
				boolean bRet = _Wifi.enableNetwork(netId, true);
				if (bRet) {
					/**
					 * 加Wifi锁
					 */
					if (_Lock != null && _Lock.isHeld())
						_Lock.release();
					// The lock is tagged with the SSID, and WIFI_MODE_FULL keeps the Wi-Fi radio
					// active while it is held.
					_Lock = _Wifi
							.createWifiLock(WifiManager.WIFI_MODE_FULL, SSID);
					_Lock.acquire();
					flag = 0;
				} else {
					flag = 1;
				}
				System.out.println("enableNetwork: " + bRet);
			}
		}
		return flag;
	}

	public WifiConfiguration getConfig(String SSID) {
		WifiConfiguration _Config = null;
		// A null list, for example while Wi-Fi is off, is treated as no match.
		List<WifiConfiguration> mWifi = _Wifi.getConfiguredNetworks();
		if (mWifi == null)
			return null;
		Iterator<WifiConfiguration> mIt = mWifi.iterator();
		while (mIt.hasNext()) {
			_Config = mIt.next();
			// The first saved configuration whose quoted SSID matches is returned.
			if (_Config.SSID.equals("\"" + SSID + "\"")) {
				return _Config;
			}
		}
		return null;
	}

	/***
	 * 加Wifi锁
	 * 
	 * @return
	 */
	public boolean setWifiLock(String TAG) {
		// No lock is taken unless the active network is Wi-Fi, and false tells the caller nothing
		// changed.
		if (Tools.getConnectWifiInfo(_Context) == null)
			return false;
		if (this._Lock != null && this._Lock.isHeld())
			this._Lock.release();
		this._Lock = _Wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
		this._Lock.acquire();
		return true;
	}

	/***
	 * 断开当前连接的Wifi
	 */
	public void disconnect() {
		WifiInfo _Info = Tools.getConnectWifiInfo(_Context);
		// The lock is released even when no Wi-Fi connection is active.
		if (_Lock != null && _Lock.isHeld())
			_Lock.release();
		if (_Info != null) {
			// disableNetwork drops the current network and marks it disabled, so it is not
			// rejoined automatically until it is enabled again.
			_Wifi.disableNetwork(_Info.getNetworkId());
		}
	}
}
