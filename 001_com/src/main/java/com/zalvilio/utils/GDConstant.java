/*
 * Holds app-wide values as static fields: the log tag, server endpoint URLs, version numbers,
 * logging switches, SharedPreferences key names, Handler message codes and broadcast action
 * strings. Most fields are not final, so any caller can reassign them at run time.
 */
package com.zalvilio.utils;

/**
 * 常量
 */
public class GDConstant {
	public final static String Tags="GDSDKCDCLogs";
	/**
	 * In String.format, %S upper-cases its argument, so both inserted values come out in upper
	 * case.
	 */
	public final static String updatePwdUrl="http://auth.portal.example:10001/dc/password.jsp?wlanuserip=%S&wlanacip=%S";
	public final static String PostErrorLog="http://app.portal.example/EsurfingClient/Other/PostErrorLog.ashx";
	public final static String recharge_url="http://pay.portal.example/TS/sjlt/login.htm?ccmpid=cpb-factory-app-cz&num=A-020-%s@%s-100";
	/**
	 * Reported by GDMyTools.getAppVersionCode and getAppVersionName in place of the version the
	 * package manager holds.
	 */
	public static int VersionCode = 2101;
	public static String VersionName = "2.2.2101.0825";
	public static boolean LogWrite = true;//写日志
	public static boolean SeeLog = false; //输出日志
	public static boolean Version = true;


	public static String ONLINE = "1";
	public static String OFFLINE = "0";
	/**
	 * Key names for values stored through GDPreferencesUtils; GDTimeService reads TICKET and
	 * INTERVAL.
	 */
	public static String TICKET = "ticket";
	public static  String TICKETURL = "ticketURL";
	public static  String EXPIRE = "expire";
	public static  String INTERVAL = "interval";
	public static  String LEVEL = "level";
	public static  String USER_AGENT = "user-agent";
	public static  String CLIENT_ID = "client-id";
	public static  String IPV4 = "ipv4";
	public static  String IPV6 = "ipv6";
	public static  String MACADDR = "macaddr";
	public static  String HOSTNAME = "hostName";
	public static String checkupdate="http://app.portal.example/EsurfingClient/Other/GetUpdatePkg.aspx";
	public static int Handler_ShowMessage=4;
	public static int Handler_PostData=5;
	
	public static String ip2="http://app.portal.example/EsurfingClient/Other/";
	/**
	 * Built from ip2 once at class initialization, so reassigning ip2 later does not change it;
	 * the same holds for the fields built from ip.
	 */
	public static String GetPhoneMarketingData=ip2+"GetPhoneMarketingData.ashx";
	
	public static String ip="http://auth.portal.example:10001/client/";
	public static String secret="YOUR_SECRET";
	public final static String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
	public static String queryannouncement=ip+"queryannouncement";
	public static String Advertising="http://app.portal.example/esurfingclient/GetInterface.aspx";
	public static String queryauthcode=ip+"queryauthcode";
	
	public static String verificatecode=ip+"verificatecode";
	public static int Handler_NetworkChanged=2;//网络变化
	public static int NoticeID_Icon=1;
	public static String Action_NetworkChanged="com.zalvilio.campus.cdccportalgd." +
	        "ActionReceiver_NetworkChanged";//发送网络变化传递登陆
	/**
	 * Broadcast by GDTimeService when it ends the session and stops itself.
	 */
	public static String Action_Termed="com.zalvilio.campus.cdccportalgd." +
	        "ActionReceiver_Term";
	public static String Action_Selled="com.zalvilio.campus.cdccportalgd." +
	        "ActionReceiver_Selled";
	public static String Action_login_Usb="com.zalvilio.campus.cdccportalgd." +
	        "ActionReceiver_login_Usb";
	/**********************Handler常量******************************/
	public static int Handler_UpdateTimes=1;
	
	public static String WLANUSERIP="wlanuserip";
	public static String WLANACIP="wlanacip";
	public static String SCHOOLID="schoolid";
	public static String DOMAIN="domain";
	
	public static String AREA="area";
	public static String QueryURL="queryURL";
	public static String AUTHTYPE="authType";
	public static String AUTHDEFAULT="authDefault";
	public static String AUTHAUTHURL="authAuthURL";
	public static String AUTHSTATEURL="authStateURL";
	public static String USERID="userid";
	/**
	 * Stored as an integer string; GDTimeService compares its count of consecutive failed
	 * heartbeat cycles with it.
	 */
	public static String KEEP_RETRY="keep-retry";
	public static String KEEP_URL="keep-url";
	public static String TERM_URL="term-url";
	public static String WIFISSID="WifiInfo";

	public static String GetUseredTime=ip+"/Other/GetUseredTime.aspx";
}
