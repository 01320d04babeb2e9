/*
 * Collects static helpers for the portal client. getNetWorkType asks ConnectivityManager for the
 * active network and, for mobile data, uses the default proxy setting and isFastMobileNetwork to
 * pick a NETWORKTYPE code. Other helpers report version values taken from GDConstant, read the
 * device ID and the wlan0 MAC address, map server return codes to Chinese messages, open the
 * recharge page, show a Wi-Fi alert, pull a wlanuserip redirect URL out of portal HTML and turn
 * hex text into bytes.
 */
package com.zalvilio.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilio.xjhui.GDRechargeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GDMyTools {
	
	private static String mac = null ;
	
	/**
	 * Result codes of getNetWorkType.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;
	/**
	 * Get the type of the active network
	 * 
	 * @param context
	 * @return int
	 */
	public static int getNetWorkType(Context context) {
		// Stays 0 when there is no connected active network or its type is neither WIFI nor
		// MOBILE.
		int mNetWorkType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				// A non-empty default proxy host marks mobile data as WAP; otherwise speed
				// decides, e.g. no proxy on LTE gives NETWORKTYPE_3G (3).
				String proxyHost = Proxy.getDefaultHost();
				mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? NETWORKTYPE_3G
						: NETWORKTYPE_2G)
						: NETWORKTYPE_WAP;
			}
		}
		return mNetWorkType;
	}
	/**
	 * check is 3G
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Counts EVDO, the HSPA family, UMTS, EHRPD and LTE as fast; 1xRTT, CDMA, EDGE, GPRS,
		// IDEN, unknown and any unlisted type count as slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE: 
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS: 
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA: 
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA: 
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA: 
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS: 
			return true;
			
		
		case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
			return true;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return false;
		}
	}
	/**
	 * Get App VersionCode
	 * 
	 * @param context
	 * @return int
	 */
	public static int getAppVersionCode(Context context) {
		// -1 signals failure: null context, no PackageManager, no PackageInfo or the package not
		// found.
		if (context == null) {
			return -1;
		}
		
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return -1;
		}
		
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo == null) {
				return -1;
			}
			// The lookup only confirms the package resolves; the value returned is
			// GDConstant.VersionCode.
			return GDConstant.VersionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Get android device Imei
	 * 
	 * @param context
	 * @return String
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// Appending "" turns a null device ID into the four-letter string "null".
		return imei+"";
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 versionName = GDConstant.VersionName; 
			 int  versionCode = GDConstant.VersionCode; 
			 // The name is overwritten by the version code's digits, so 2101 yields "2101"; if
			 // getPackageInfo throws, the earlier "" is returned.
			 versionName=versionCode+"";
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	
	/**
	 * readLine strips line terminators and the lines are joined without separators, so "a",
	 * newline, "b" becomes "ab".
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		bufferedReader.close();
		return result;
		
	}
	
	
	/**
	 * 获取服务器返回的错误码描述信息
	 * 
	 * @param RetCode
	 * @return
	 */
	public static String getErrorDesc(int RetCode) {

		String desc = "";

		// Codes not listed, such as 302, return an empty string.
		switch (RetCode) {
		case 0:
			desc = "无错误。";
			break;
		case 1:
			desc = "无效的请求。";
			break;
		case 10:
			desc = "无效的客户端IP地址。";
			break;
		case 11:
			desc = "无效的客户端MAC地址。";
			break;
		case 12:
			desc = "无效的客户端ID。";
			break;
		case 13:
			desc = "无效的算法ID。";
			break;
		case 14:
			desc = "无效的ticket。";
			break;
		case 100:
			desc = "无效的用户名、密码。";
			break;
		case 101:
			desc = "无效的挑战值。";
			break;
		case 102:
			desc = "接入认证被拒绝。";
			break;
		case 103:
			desc = "网关可容纳的接入数已满。";
			break;
		case 104:
			desc = "对应的用户不存在。";
			break;
		case 200:
			desc = "密钥过期。";
			break;
		case 300:
			desc = "正在等待终端发起认证。";
			break;
		case 301:
			desc = "正在等待服务端进行验证。";
			break;
		case 901:
			desc = "数据库错误。";
			break;
		case 902:
			desc = "Portal服务器错误。";
			break;
		case 990:
			desc = "系统错误。";
			break;
		}
		return desc;
	}
	
	@SuppressLint("NewApi")
	public static String mac() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		// Each interface with a hardware address is formatted, but only one named wlan0 is
		// returned; with none, the result is "".
		while (interfaces.hasMoreElements()) {
			NetworkInterface nif = interfaces.nextElement();

			byte[] bytes = nif.getHardwareAddress();
			if (bytes == null || bytes.length == 0) {
				continue;
			}

			StringBuilder buf = new StringBuilder();
			for (byte b : bytes) {
				// Each byte becomes two upper-case hex digits plus a colon, negative bytes
				// included, e.g. 0x0A and (byte) 0xFF give "0A:FF:" before the trailing colon is
				// removed.
				buf.append(String.format("%02X:", b));
			}
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.length() - 1);
			}
			String mac = buf.toString();
			android.util.Log.d("mac1", "interfaceName=" + nif.getName() + ", mac=" + mac);
			if("wlan0".equals(nif.getName())){
				android.util.Log.d("mac11", "interfaceName=" + nif.getName() + ", mac=" + mac);
				return mac;
			}
		}
		return "";
	}
	
	public static void recharge(String account, Context context, boolean updatePasswordCj){
		if(!updatePasswordCj){
			getNetWorkType(context);
		}
		String rechargeUrl = "";
		// DOMAIN defaults to "0"; in that case the first "@0" is removed, so account abc yields
		// A-020-abc-100 instead of A-020-abc@0-100.
		String area = GDPreferencesUtils.getString(context, GDConstant.DOMAIN,"0");
		String url = String.format(GDConstant.recharge_url, account, area);
		if ("0".equals(area)) {
			rechargeUrl = url.replaceFirst("@0", "");
		}else{
			rechargeUrl = url;
		}
		
		// The URL and the updatePasswordCj flag, as challengeSuccess, travel in a Bundle under the
		// extra key args.
		Intent intent = new Intent(context, GDRechargeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", rechargeUrl);
		bundle.putBoolean("challengeSuccess", updatePasswordCj);
		intent.putExtra("args", bundle);
		context.startActivity(intent);

	}
	
	public static void alert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("请连接校园共享WIFI（错误码：202）");
		// The single button only dismisses the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	// 在页面各元素的属性中查找含有wlanuserip的跳转地址
		public static String getHtmlUrl(final String result){
			String html = result;
			html = html.toLowerCase();
			Document doc = Jsoup.parse(result);
			// Elements are visited in document order, and within each the attributes are tried as
			// meta content, url, href, src, action, location; the first value containing
			// wlanuserip in any letter case is returned whole, or "" if none matches. For a meta
			// tag with content "0;url=/p?wlanuserip=1" the result keeps the "0;url=" prefix.
			Elements linkHref = doc.getAllElements();
			String linkHrefs = "";
			for(int i=0;i<linkHref.size();i++){
				Element element = linkHref.get(i);
				String hrefs ="";
				if(element!=null&&element.hasAttr("content")&&element.nodeName().equalsIgnoreCase("meta")){
					hrefs = element.attr("content");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				if(element!=null&&element.hasAttr("url")){
					hrefs = element.attr("url");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				if(element!=null&&element.hasAttr("href")){
					hrefs = element.attr("href");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				if(element!=null&&element.hasAttr("src")){
					hrefs = element.attr("src");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				if(element!=null&&element.hasAttr("action")){
					hrefs = element.attr("action");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				
				if(element!=null&&element.hasAttr("location")){
					hrefs = element.attr("location");
					if(hrefs!=null&&hrefs.toLowerCase().contains("wlanuserip")){
						linkHrefs=hrefs;
						break;
					}
				}
				
			}
			Logger.write(GDConstant.Tags, "response linkHref : "+linkHrefs);
			return linkHrefs;
		}

	/** Turns a hex string such as "0A1b" into its bytes; an odd trailing digit is dropped. */
	public static byte[] handleHexStringToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of digits is parsed in base 16 and narrowed to a byte, so "FF" gives
			// (byte) -1; a non-hex character throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
