/*
 * Holds static state and helpers for the authentication client: elapsed time since a recorded
 * connection start, an online check that defers to the Wi-Fi login utilities, the app version
 * string, and a once-per-day error-log upload. setConnectTimestamp must be called before
 * getConnectTotals. uploadLog builds a query string from account and device details and hands it,
 * with a local log folder, to HttpAsyncTaskUpload2. On success it records the date and clears that
 * folder.
 */
package com.zalvilio.xjhui.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalvilio.http.HttpAsyncTaskUpload2;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.PreferencesUtils;
import com.zalvilio.utils.Tools;
import com.zalvilio.xjhui.loginUtils.LoginParams;
import com.zalvilio.xjhui.loginUtils.WifiDefaultUtils;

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

@SuppressLint({ "DefaultLocale", "NewApi" })
public class AuthCore {

	private static String CIP = null;
	private static String AIP = null;
	private static String UID = null;
	private static String CHALLENGE = null;
	private static String mac;
	private static int m_ConnectTotals = 0;
	private static java.sql.Timestamp connectTimestamp;
	public static String UrlMoving = "http://auth.example:8001/hbservice/client/active";

	// Returns whole seconds since connectTimestamp, truncated by integer division, so a start 2500
	// ms ago gives 2. The field starts out null until setConnectTimestamp sets it.
	public static long getConnectTotals(Context ctx) {
		java.sql.Timestamp time = null;
		long times = 0;
		long values = 0;
		time = new java.sql.Timestamp(System.currentTimeMillis());
		times = time.getTime();
		values = times - connectTimestamp.getTime();
		values /= 1000;
		return values;
	}

	public static void setConnectTotals(Context ctx) {
		++m_ConnectTotals;
	}

	protected static Context m_Context = null;

	// The two helper calls run first, in this order, and the result is the negation of what
	// isschoolwifi reports after them.
	public static boolean isOnLine(String wifiAccount, Context ctx) {
		WifiDefaultUtils.SchoolRemoveSPdata(wifiAccount, ctx);
		LoginParams.getWifiUseFulurl(wifiAccount, ctx);
		return !WifiDefaultUtils.isschoolwifi(wifiAccount, ctx);
	}
	


	

	public static void setConnectTimestamp(java.sql.Timestamp p_connectTimestamp) {
		connectTimestamp = p_connectTimestamp;
	}

	/**
	 * Converts the InputStream to String
	 * 
	 * @param inputStream
	 * @return String result
	 * @throws IOException
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		// Lines are joined with no separator, so "a\nb" comes back as "ab".
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		bufferedReader.close();
		return result;

	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			// The package lookup's result is discarded. If the lookup throws, the catch logs it
			// and the initial empty string is returned.
			pm.getPackageInfo(context.getPackageName(), 0);
			versionName = Constant.VersionName;
			int code = Constant.VersionCode;
			// This overwrites the version name read above, so the result is the numeric version
			// code as text; for example, 12 becomes "12".
			versionName = code + "";
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 上传日志
	 */
	public static int uploadLog(final Context mContext, final String Account) {
		final Date date = new Date();
		final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		final String sdt = formatDate.format(date);
		// 每天只上传一次
		if (sdt.equals(PreferencesUtils.getString(mContext, "isUpload", "none"))) {
			return 200;
		}

		HashMap<String, String> headerInfo = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Account", Account);
		params.put("ErrType", "android");
		params.put("ErrCode", "10086");
		try {
			// Only the IP address is URL-encoded; the other values enter the query string as they
			// are.
			params.put("IPAddr", URLEncoder.encode(Tools.getIPAddress(mContext), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("CID", PreferencesUtils.getString(mContext, "schoolid", "361"));
		params.put("ClientID", android.os.Build.SERIAL);
		params.put("Version", AuthCore.getAppVersionName(mContext));
		StringBuffer buf = new StringBuffer();
		for (String key : params.keySet()) {
			String value = (String) params.get(key);
			buf.append("&");
			buf.append(key);
			buf.append("=");
			buf.append(value);
		}

		// Each pair was appended with a leading '&', so removing the first gives, for example,
		// "Account=a&ErrType=android". Pair order follows HashMap iteration.
		final String uploadString = buf.toString().replaceFirst("&", "");
		String tmpUrl = Constant.PostErrorLog + "?" + uploadString;
		Log.i("HttpAsyncTaskUpload", tmpUrl);
		String tmpPicUrl = "";
		String tmpDestPath = "";

		// Without mounted external storage, the literals "not_exists" and "zip" are passed on in
		// place of the folder and base paths.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			tmpDestPath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "HNSDKCDCLogs" + File.separator;
			tmpPicUrl = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator;
		} else {
			tmpDestPath = "not_exists";
			tmpPicUrl = "zip";
		}
		final String logs = tmpDestPath;
		new HttpAsyncTaskUpload2(mContext, new HttpAsyncTaskUpload2.CallBack() {

			@Override
			public void uploading(int persent) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// Saving today's date makes later calls on the same day return early. Each entry
				// directly inside the log folder is then deleted.
				PreferencesUtils.putString(mContext, "isUpload", sdt);
				File file = new File(logs);
				if (file.exists()) {
					File[] logfiles = file.listFiles();
					for (int i = 0; i < logfiles.length; i++) {
						if (logfiles[i].exists()) { // 判断文件是否存在
							logfiles[i].delete(); // 删除所有文件

						}
					}
				}
			}

			@Override
			public void onError(String result) {
			}
		}, headerInfo, params, true).execute(tmpUrl, tmpDestPath, tmpPicUrl);
		// The upload runs asynchronously, so 200 is returned whatever its outcome.
		return 200;
	}

}
