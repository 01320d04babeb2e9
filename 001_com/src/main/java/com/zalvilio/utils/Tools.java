/*
 * Static helpers that read device facts through Android system services: screen size from the
 * window's display metrics, telephony identifiers, whether a named service is running, and Wi-Fi
 * address data. The IP, gateway and netmask getters all go through one private method that reads
 * the Wi-Fi DHCP info and formats the chosen field. The MAC getter goes through
 * getConnectWifiInfo, which yields null unless the active network is Wi-Fi. An instance method
 * also loads a class from another installed package and invokes a method on it by reflection. No
 * state is kept between calls.
 */
package com.zalvilio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tools {
	/**
	 * 通过反射调用其他应用中的方法
	 * */
	protected void doOtherAction(Activity activity) {
		try {
			// CONTEXT_INCLUDE_CODE gives the returned context a class loader able to load the
			// other package's classes, and CONTEXT_IGNORE_SECURITY lets that context be created
			// where the platform would otherwise refuse to include the code.
			Context otherCtx = activity.createPackageContext("packageName",
					Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);

			ClassLoader classLoader = otherCtx.getClassLoader();
			Class<?> myClass = classLoader.loadClass("classFullName");
			// newInstance needs a public no-argument constructor, and getMethod finds only a
			// public method taking exactly one String.
			Object myObjectClass = myClass.newInstance();
			Method method = myClass.getMethod("mothodName", String.class);
			method.invoke(myObjectClass, "Params");
		} catch (Exception e) {
			// Any failure, such as the package, class or method not being found, is only printed,
			// so the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 屏幕宽度
	 * */
	public static int ScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place, and the width and height are in physical pixels of the
		// default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度
	 * */
	public static int ScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取电话中的信息
	 * 
	 * @param context
	 * @return Map
	 */
	public static Map<String, String> getPhoneInFormation(Context context) {
		Map<String, String> phoneParam = new HashMap<String, String>();
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String DeviceId = mTelephonyMgr.getDeviceId();// 获取手机唯一标识
		String PhoneNum = mTelephonyMgr.getLine1Number();// 获取本机号码
		String IMEI_Num = mTelephonyMgr.getSimSerialNumber();// SIM卡序列号
		// Each telephony getter can return null, for example without a SIM, and the HashMap stores
		// that null under its key; the value under IMEI_Num is the SIM serial number.
		phoneParam.put("DeviceId", DeviceId);
		phoneParam.put("PhoneNum", PhoneNum);
		phoneParam.put("IMEI_Num", IMEI_Num);
		return phoneParam;
	}

	/**
	 * 判断Service是否已正在运行（传入Service类名）
	 * 
	 * @param context
	 * @param service_name_str
	 * @return
	 */
	public static boolean isServiceRunning(Context context, String service_name_str) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on the list, and the match is on the fully qualified class
		// name, e.g. com.example.MyService.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		// An empty list returns false at once.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(service_name_str)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 获得ip地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getIPAddress(Context context) {
		return getIPAddress(context, "ipaddress");
	}

	/**
	 * 获得网关地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getGateway(Context context) {
		return getIPAddress(context, "gateway");
	}

	/**
	 * 获得子网掩码
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetmask(Context context) {
		return getIPAddress(context, "netmask");
	}

	/**
	 * 获得Mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String MacAdd = null;
		WifiInfo mWifiInfo = getConnectWifiInfo(context);
		if (mWifiInfo != null) {
			MacAdd = mWifiInfo.getMacAddress();
		}
		return MacAdd;
	}

	/**
	 * 获得IP/getway/netmask
	 * 
	 * @param mContext
	 * @param IPAddress
	 * @return
	 */

	private static String getIPAddress(Context mContext, String IPAddress) {
		// Reads the current Wi-Fi DHCP lease. The public wrappers pass "gateway", "netmask" or
		// "ipaddress", and any other key falls through to the device's own address.
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
		if (IPAddress == "gateway") {
			// formatIpAddress turns the little-endian int into dotted form, e.g. 0x0101A8C0
			// becomes 192.168.1.1.
			return Formatter.formatIpAddress(mDhcpInfo.gateway);
		} else if (IPAddress == "netmask") {
			return Formatter.formatIpAddress(mDhcpInfo.netmask);
		} else {
			return Formatter.formatIpAddress(mDhcpInfo.ipAddress);
		}
	}

	/**
	 * 获得连接的WifiInfo
	 * 
	 * @param mContext
	 * @return
	 */
	public static WifiInfo getConnectWifiInfo(Context mContext) {
		ConnectivityManager CM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		// Connection info is returned only when an active network exists and it is Wi-Fi. No
		// network, or mobile data, gives null, which getMacAddress and WifiUtils check for.
		if ((info != null) && (ConnectivityManager.TYPE_WIFI == info.getType())) {
			WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return mWifiManager.getConnectionInfo();
		}
		return null;
	}

}
