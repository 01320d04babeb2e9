/*
 * Holds the campus-network authentication logic as static members, so their values are shared
 * across the whole process. It keeps a connection timestamp that getConnectTotals measures
 * against, and builds the challenge, login and logout URLs from GDConstant.ip. isOnLine refreshes
 * the school Wi-Fi data and reports true only when that Wi-Fi is not detected. queryauthcode posts
 * a signed JSON request and maps the reply to an auth code. uploadLog sends logs at most once per
 * calendar day and deletes the local log files after a successful upload.
 */
package com.zalvilio.xjhui.noactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalvilio.crypto.Crypto;
import com.zalvilio.http.GDHttp;
import com.zalvilio.http.GDHttpAsyncTaskUpload2;
import com.zalvilio.network.ResponseInfo;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.Strings;
import com.zalvilio.utils.Tools;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;
import com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class GDAuthCore {

	// Must be set through setConnectTimestamp before getConnectTotals is called, because that
	// method reads it without a null check.
	private static Timestamp connectTimestamp = null;

	private static String CIP = null;
	private static String AIP = null;
	private static String UID = null;
	private static String CHALLENGE = null;
	private static String mac = null;
	// setConnectTotals adds one to this counter on each call.
	private static int m_ConnectTotals = 0;

	// Built once when the class loads by appending each path to GDConstant.ip.
	public static String UrlChallenge = new StringBuilder(GDConstant.ip).append("vchallenge").toString();
	public static String UrlLogin = new StringBuilder(GDConstant.ip).append("login").toString();
	public static String UrlLogout = new StringBuilder(GDConstant.ip).append("logout").toString();
	public static String UrlMoving = "http://auth.example:8001/hbservice/client/active";

	protected static Context m_Context = null;

	private static int count=0;
	
	// Returns whole seconds since connectTimestamp; integer division truncates, so 90,500 ms gives
	// 90. The context argument is not used.
	public static long getConnectTotals(Context context) {
		long totalmin = (new Timestamp(System.currentTimeMillis())).getTime()
				- connectTimestamp.getTime();
		return totalmin / 1000;
	}

	public static void setConnectTotals(Context context) {
		m_ConnectTotals = m_ConnectTotals + 1;
	}

	/**
	 * 判断是否已经在线上
	 * 
	 * @return
	 */
	public static boolean isOnLine(String schoolid, Context context) {

		GDWifiDefaultUtils.SchoolRemoveSPdata(schoolid, context);

		GDLoginParams.getWifiUseFulurl(schoolid, context);
		if (GDWifiDefaultUtils.isschoolwifi(schoolid, context)) {// 连接到校园wifi
			return false;
		} else {
			return true;
		}
	}

	public static void setConnectTimestamp(Timestamp connectTimestamp) {
		GDAuthCore.connectTimestamp = connectTimestamp;
	}

	// Lines are joined without their terminators, so "a\nb" becomes "ab".
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		bufferedReader.close();
		return result;
	}

	/**
	 * 获取当前应用程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(context.getPackageName(), 0);
			versionName = GDConstant.VersionName;
			versionName = "" + GDConstant.VersionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	// Starts as NoServer1, so any exception before a code is parsed returns NoServer1; an HTTP 200
	// returns the numeric rescode, and a status equal to TIME_OUT returns TIME_OUT.
	public static int queryauthcode(String username, String schoolid) {
		int authCode = GDAuthCode.NoServer1;
		String responseString = "";

		JSONObject postBodyJson = new JSONObject();
		long timestamp = System.currentTimeMillis();

		try {
			postBodyJson.put("schoolid", schoolid);
			postBodyJson.put("username", username);
			postBodyJson.put("timestamp", "" + timestamp);
			// The authenticator is the upper-case MD5 of schoolid, then timestamp, then the fixed
			// salt; for schoolid "361" and timestamp 1000 it hashes "3611000" followed by the
			// salt, and the same timestamp is sent so the server can recompute it.
			postBodyJson.put("authenticator", Crypto.getMD5(
					(schoolid + timestamp + "AUTH_SALT_PLACEHOLDER").getBytes())
					.toUpperCase());

			ResponseInfo response = GDHttp.postString(
					GDConstant.queryauthcode, null, null,
					postBodyJson.toString());
			Logger.write("GDSDKCDCLogs",
					"queryauthcode post body : " + postBodyJson.toString());

			if (response.getStatusCode() == 200) {
				responseString = response.getResponseContent();
				JSONObject jsonObject = Strings.stringToJson(responseString);
				Logger.write("GDSDKCDCLogs", "queryauthcode Response body : "
						+ responseString);

				// A missing rescode or a non-numeric value throws; it is caught below, and the
				// method returns NoServer1.
				String code = jsonObject.getString("rescode");
				authCode = Integer.parseInt(code);
			} else if (response.getStatusCode() == GDAuthCode.TIME_OUT) {
				authCode = GDAuthCode.TIME_OUT;
			} else {
				authCode = GDAuthCode.NoServer1;
			}
		} catch (Exception e) {
			Log.e("GDAuthCore", "queryauthcode failed", e);

		}
		return authCode;
	}

	/**
	 * 上传日志文件，当天已上传过则不再上传
	 * 
	 * @param context
	 * @param userName
	 * @return 200
	 */
	public static int uploadLog(Context context, String userName) {
		Date dt=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		final String sdt=sdf.format(dt);//时间内容
		//如果上次上传日期和本地日期相等则本次不用上传
		if(sdt.equals(GDPreferencesUtils.getString(context, "isUpload", "none"))){
			return 200;
		}
		
		Map<String, String> headerParam = new HashMap<String, String>();
		Map<String, String> textParam = new HashMap<String, String>();

		textParam.put("Account", userName);
		textParam.put("ErrType", "android");
		textParam.put("ErrCode", 10086 + "");
		try {
			textParam
					.put("IPAddr",
							URLEncoder
									.encode(Tools
											.getIPAddress(context), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Falls back to "361" when no schoolid is stored.
		textParam.put("CID",
				GDPreferencesUtils.getString(context, "schoolid", "361"));
		textParam.put("ClientID", Build.SERIAL);
		textParam.put("Version", getAppVersionName(context));

		StringBuffer urlTail = new StringBuffer();
		// HashMap iteration order is unspecified, so the parameter order can vary; only IPAddr is
		// URL-encoded, and the other values are appended raw.
		for (String key : textParam.keySet()) {
			String value = textParam.get(key);
			urlTail.append("&").append(key).append("=").append(value);
		}
		String urlBase = "http://upload.example/EsurfingClient/Other/PostErrorLog.ashx?";

		// Drops the leading separator, turning "&A=1&B=2" into "A=1&B=2".
		String url = urlBase + urlTail.toString().replaceFirst("&", "");
		Log.i("HttpAsyncTaskUpload", url);

		// If external storage is not mounted, the fixed values "not_exists" and "zip" are passed
		// to the task instead of real paths.
		String receiveDir = "not_exists";
		String zipPath = "zip";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			receiveDir = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "GDSDKCDCLogs" + File.separator;
			zipPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator;
		}

		final String logs = receiveDir;
		final Context contexts = context;
		GDHttpAsyncTaskUpload2 httpAsyncTask = new GDHttpAsyncTaskUpload2(
				context, new GDHttpAsyncTaskUpload2.CallBack() {

					public void onStart() {

					}

					public void onSuccess(String result) {
						// The date is saved only on success, so a failed upload is tried again on
						// the next call the same day.
						GDPreferencesUtils.putString(contexts, "isUpload", sdt);
						File ress = new File(logs);
						if(!ress.exists()){
							return ;
						}
						// Deletes each entry directly inside the log folder after the upload.
						File[] ff = ress.listFiles();

						for(int i = 0; i < ff.length; i++)
						{
							if(ff[i].exists())
							 ff[i].delete();
						}
					}

					public void onError(String details) {

					}

					public void uploading(int progress) {

					}
				}, headerParam, textParam, true);

		// Passes the URL, the log folder and the zip folder, in that order, to the upload task.
		httpAsyncTask.execute(url, receiveDir, zipPath);

		return 200;
	}
	
}
