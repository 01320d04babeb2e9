/*
 * Provides static helpers for a campus portal login flow: it reads, tests and clears portal state
 * in SharedPreferences, probes connectivity with HTTP GET requests, compares the current Wi-Fi
 * SSID and IP address with saved values, reads streams and assets into bytes or text, and decides
 * whether an optional feature is shown for the saved school id. Most checks only test whether
 * stored strings are non-empty, so their results depend on what other portal code has saved. Some
 * methods read the GDSDKCDCLogs preference file directly and others go through GDPreferencesUtils.
 * getUsefulUrl and getWifiUsefulUrl try candidate addresses in a fixed order and re-run the school
 * Wi-Fi check after each one.
 */
package com.zalvilio.xjhui.portal.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zalvilio.util.GDIPUtils;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every member is static, and the class keeps no state beyond its preference key constants.
 */
public class GDEveryThingsUtils {

    /**
     * Serves both as the SharedPreferences file name and as the tag passed to GDLogger.write.
     */
    private static final String GDSDK_CDCLOGS = "GDSDKCDCLogs";
    private static final String SCHOOLID = "schoolid";
    /**
     * The password, the last-time value and the interval are blanked on logout; PRETIMEMILLIS is
     * stored as a long and is reset to 0.
     */
    private static final String PORTAL_USER_PASSWORD = "portal_user_password";
    private static final String PRETIMEMILLIS = "preTimeMillis";
    private static final String INTERVAL = "interval";
    /**
     * These six keys form enable flag, whitelist and blacklist triples, the shape that
     * isShowNewFunction reads; SchoolRemoveSPdata blanks all of them.
     */
    private static final String FORGOT_PASSWORD_ENABLE = "ForgotPasswordEnable";
    private static final String FORGOT_PASSWORD_WHITE = "ForgotPasswordWhite";
    private static final String FORGOT_PASSWORD_BLACK = "ForgotPasswordBlack";
    private static final String SELF_STOP_REPLY_ENABLE = "SelfStopReplyEnable";
    private static final String SELF_STOP_REPLY_WHITE = "SelfStopReplyWhite";
    private static final String SELF_STOP_REPLY_BLACK = "SelfStopReplyBlack";

    /***
     * 判断当前WIFI是否是学校提供的WIFI
     *
     * @param context 上下文对象
     * @return 是学校WIFI返回True/不是学校WIFI返回False
     */
    public static boolean isschoolwifi(Context context) {
        String ticketUrl;// Ticket获取地址
        String authUrl;//Auth认证地址

        // Reads the GDSDKCDCLogs file directly rather than through GDPreferencesUtils.
        SharedPreferences sp = context.getSharedPreferences(GDSDK_CDCLOGS, Context.MODE_PRIVATE);
        ticketUrl = sp.getString("ticket-url", "");
        authUrl = sp.getString("auth-url", "");

        // Both URLs must be non-empty, and a missing key reads as "", so SchoolRemoveSPdata, which
        // blanks both keys, makes this return false.
        if ("".equals(ticketUrl) || "".equals(authUrl)) {
            return false;
        }
        return true;
    }

    /***
     * 获取当前App的版本号
     *
     * @param context 上下文对象
     */
    public static String getAppVersionName(Context context) {
        String versionCode = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionName;
            // The numeric versionCode overwrites the versionName read just before, so a build with
            // code 12 returns "12".
            versionCode = packageInfo.versionCode + "";
            if (versionCode != null && versionCode.length() > 0) {
                return versionCode;
            } else {
                return "";
            }
        } catch (Exception e) {
            // If getPackageInfo throws, versionCode is still "", so the error is logged and "" is
            // returned.
            GDLogger.write(GDSDK_CDCLOGS, e, "GDEveryThingsUtils getAppVersionName Exception");
        }
        return versionCode;
    }


    /***
     * 清除SP中与ticket相关的数据
     *
     * @param context 上下文对象
     */
    public static void RemoveTicketSPdata(Context context) {
        // Stores "" instead of removing the key, which isDoTicketSuccess reads as no ticket.
        GDPreferencesUtils.putString(context, "ticket", "");
    }

    /***
     * 判断是否已获取ticket
     *
     * @param context 上下文对象
     * @return 已获取返回True/未获取返回False
     */
    public static boolean isDoTicketSuccess(Context context) {
        String ticket = "";
        ticket = GDPreferencesUtils.getString(context, "ticket", "");
        // A missing key and an empty stored ticket both give false.
        if ("".equals(ticket)) {
            return false;
        }
        return true;
    }


    /***
     * 判断是否登录成功
     *
     * @param context 上下文对象
     * @return 登录成功返回True/不成功返回False
     */
    public static boolean isloginSuccess(Context context) {
        String keepurl;
        String termurl;

        keepurl = GDPreferencesUtils.getString(context, "keep-url", "");
        termurl = GDPreferencesUtils.getString(context, "term-url", "");

        // A login counts only when both the keep and term URLs have been saved as non-empty
        // strings.
        if ("".equals(keepurl) || "".equals(termurl)) {
            return false;
        }
        return true;
    }


    /***
     * Check Network Status
     */

    public static boolean isHaveNet(Context context) {
        boolean isSuccess = false;
        HttpURLConnection connction1 = null;
        try {
            URL urlConnection = new URL("http://www.qq.com/");
            connction1 = (HttpURLConnection) urlConnection
                    .openConnection();
            // Both the connect and the read timeout are 8 seconds, so an unreachable host makes
            // the call block for up to about that long before returning false.
            connction1.setConnectTimeout(8000);
            connction1.setReadTimeout(8000);
            connction1.setRequestMethod("GET");
            connction1.addRequestProperty("User-Agent", GDPortalParams.getUserAgent(context));

            // Only status 200 counts; any other status, or any exception such as a timeout or a
            // DNS failure, leaves the result false.
            if (connction1.getResponseCode() == 200) {
                isSuccess = true;
            }
        } catch (Exception e) {
            GDLogger.write(GDSDK_CDCLOGS, e,
                    "GDEveryThingsUtils IsHaveNet Exception");
        } finally {
            // The connection is released in finally whether the request succeeded or threw.
            if (connction1 != null) {
                connction1.disconnect();
            }
        }
        return isSuccess;

    }

    /**
     * 判断是否有网络-GET请求
     *
     * @return true有网络 或者 false没有网络
     */
    public static boolean step5CheckNet(Context context) {
        boolean isChuck = false;
        HttpURLConnection conn = null;
        try {
            // Uses the same probe pattern as isHaveNet against a different host; HTTP_OK is 200.
            URL url = new URL("http://campus.example");
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("User-Agent", GDPortalParams.getUserAgent(context));
            int resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                isChuck = true;
            }
        } catch (Exception e) {
            GDLogger.write(GDSDK_CDCLOGS, e, "step5CheckNet Exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isChuck;
    }


    /***
     * 判断当前WIFI是否是连接状态
     *
     * @param context 上下文对象
     * @return 是连接状态返回True/不是连接状态返回False
     */
    public static boolean isWiFiConnect(Context context) {
        boolean wifiConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Any state other than CONNECTED, such as CONNECTING, gives false; a null NetworkInfo
            // throws inside the try and is caught, which also gives false.
            wifiConnected = wInfo.getState().toString().equals("CONNECTED");
        } catch (Exception e) {
            GDLogger.write(GDSDK_CDCLOGS, e, "isWiFiConnect Exception");
        }
        return wifiConnected;
    }

    /***
     * 获取WIFIInfo，并保存到SP中到SP中
     *
     * @param context 上下文对象
     */
    public static void setwifiinfo(Context context) {
        WifiManager wifimng = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifimng.getConnectionInfo();
        // Stores the raw getSSID value under "WifiInfo", the same key and form that compareSSID
        // later compares with exact equality.
        if (info != null)
            GDPreferencesUtils.putString(context, "WifiInfo", info.getSSID());
    }


    /***
     * 判断SP中保存的wlanuserip是否与当前ip一致
     *
     * @param context 上下文对象
     * @return 一致返回True/不一致返回False
     */
    public static boolean checkip(Context context) {
        String wlanuserip = "";
        String ip1 = "";
        String ip3 = "";
        SharedPreferences sp = context.getSharedPreferences(GDSDK_CDCLOGS, Context.MODE_PRIVATE);
        // Reads the saved user IP from the GDSDKCDCLogs file and compares it against two IP
        // lookups.
        wlanuserip = sp.getString("wlanuserip", "");

        ip1 = GDIPUtils.getIpmethod1();

        ip3 = GDIPUtils.getIpmethod3(context);

        // The saved wlanuserip must equal one of the current addresses, which each list holds one a
        // line; an empty saved value always fails.
        if ("".equals(wlanuserip) || (!("\n" + ip1 + "\n").contains("\n" + wlanuserip + "\n") && !("\n" + ip3 + "\n").contains("\n" + wlanuserip + "\n"))) {
            return false;
        }
        return true;
    }

    /***
     * 获取第一个非空的ip地址，如果都为空返回“”
     *
     * @param context 上下文对象
     * @return 非空的ip地址
     */
    public static String getip(Context context) {
        String ip1 = "";
        String ip3 = "";
        String ip = "";
        ip1 = GDIPUtils.getIpmethod1();

        // Both candidates are logged before one is chosen.
        GDLogger.write(GDSDK_CDCLOGS, "getip ip1 : " + ip1);

        ip3 = GDIPUtils.getIpmethod3(context);

        GDLogger.write(GDSDK_CDCLOGS, "getip ip3 : " + ip3);

        // ip1 wins whenever it is non-empty, and trimming happens only afterwards, so an ip1 of "
        // " returns "" instead of falling through to ip3.
        if (ip1 != null && !"".equals(ip1)) {
            ip = ip1.trim();
        } else if (ip3 != null && !"".equals(ip3)) {
            ip = ip3.trim();
        } else {
            ip = "";
        }
        return ip;
    }

    /***
     * 判断是否已登录成功且当前SSID与保存的SSID一致
     *
     * @param context 上下文对象
     * @return 能返回True/不能返回False
     */
    public static boolean ishaveSpAndSsid(Context context) {
        // The && short-circuits, so compareSSID and its WifiManager query run only when the login
        // URLs are present.
        return isloginSuccess(context) && compareSSID(context);
    }

    /***
     * 判断当前SSID是否与SP中保存的SSID一致
     *
     * @param context 上下文对象
     * @return 一致返回True/不一致返回False
     */
    public static boolean compareSSID(Context context) {
        String SSID = "";
        String currentSSID = "";
        WifiManager wifimng = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifimng.getConnectionInfo();
        // With no connection info, both SSIDs stay "" and the method returns false without reading
        // the saved value.
        if (info != null) {
            currentSSID = info.getSSID();
            SSID = GDPreferencesUtils.getString(context, "WifiInfo", "");
        }
        // The comparison is exact and case-sensitive, and an empty value on either side fails.
        if ("".equals(SSID) || "".equals(currentSSID)
                || !currentSSID.equals(SSID)) {
            return false;
        }
        return true;
    }


    /***
     * 清除保存在SP中与注销登录相关的信息
     *
     * @param context 上下文对象
     */
    public static void logoutRemoveSPdata(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GDSDK_CDCLOGS, Context.MODE_PRIVATE);
        // All fields are staged on one editor and written together by a single commit, which
        // writes synchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ticket", "");
        editor.putString("expire", "");
        editor.putString("userid", "");
        editor.putString("keep-retry", "");
        editor.putString("keep-url", "");
        editor.putString("term-url", "");
        // SID is reset to "0", not to "".
        editor.putString("SID", "0");
        editor.putString(PORTAL_USER_PASSWORD, "");
        editor.putLong(PRETIMEMILLIS, 0);
        editor.putString(INTERVAL, "");
        editor.commit();
    }

    /***
     * 注销所学校WIFI时清除保存在SP中的信息
     *
     * @param context 上下文对象
     */
    public static void SchoolRemoveSPdata(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GDSDK_CDCLOGS, Context.MODE_PRIVATE);
        // Blanks the school configuration, including ticket-url and auth-url, so isschoolwifi
        // returns false until they are saved again.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wlanuserip", "");
        editor.putString("wlanacip", "");
        editor.putString("schoolid", "");
        editor.putString("domain", "");
        editor.putString("area", "");
        editor.putString("ticket-url", "");
        editor.putString("query-url", "");
        editor.putString("authType", "");
        editor.putString("authDefault", "");
        editor.putString("auth-url", "");
        editor.putString("state-url", "");
        editor.putString("postfix", "");
        editor.putString("notifyRegister", "");
        editor.putString(FORGOT_PASSWORD_ENABLE, "");
        editor.putString(FORGOT_PASSWORD_WHITE, "");
        editor.putString(FORGOT_PASSWORD_BLACK, "");
        editor.putString(SELF_STOP_REPLY_ENABLE, "");
        editor.putString(SELF_STOP_REPLY_WHITE, "");
        editor.putString(SELF_STOP_REPLY_BLACK, "");
        editor.commit();
    }


    /**
     * Returns true only when both the ticket and the term URL are non-empty.
     */
    public static boolean isDoTerm(Context context) {
        String ticket = "";
        String termurl = "";
        ticket = GDPreferencesUtils.getString(context, "ticket", "");
        termurl = GDPreferencesUtils.getString(context, "term-url", "");
        if ("".equals(ticket) || "".equals(termurl)) {
            return false;
        }
        return true;
    }

    /**
     * Blanks the two values that isDoTerm tests.
     */
    public static void ClearisDoTerm(Context context) {
        GDPreferencesUtils.putString(context, "ticket", "");
        GDPreferencesUtils.putString(context, "term-url", "");
    }

    /**
     * 读取输入流中的全部字节
     */
    public static byte[] portalReadInputStream(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies in 1024-byte chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
        } catch (IOException e) {
            // A read error is logged and swallowed, so the caller receives the bytes read before
            // the failure.
            GDLogger.write(GDSDK_CDCLOGS, e,
                    "portalReadInputStream IOException");
        } finally {
            try {
                // The input stream is closed in every case, and a failure while closing is only
                // logged.
                inStream.close();
            } catch (IOException e) {
                GDLogger.write(GDSDK_CDCLOGS, e,
                        "portalReadInputStream IOException");
            }
        }

        return outStream.toByteArray();
    }

    /**
     * convert inputStream to String
     */
    public static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // readLine strips line breaks and the lines are joined with no separator, so "a\nb"
        // becomes "ab"; the reader uses the platform default charset.
        while ((line = br.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        br.close();
        return result;
    }


    public static String getFromAssets(Context context, String fileName) {
        String Result = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";

            // Lines are joined without separators, as in convertInputStreamToString; an empty
            // asset yields "".
            while ((line = bufReader.readLine()) != null)
                Result += line;
            // The finally block still closes the reader after this return.
            return Result;
        } catch (Exception e) {
            GDLogger.write(GDSDK_CDCLOGS, e,
                    "QueryUtils getFromAssets Exception");
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    GDLogger.write(GDSDK_CDCLOGS, e,
                            "QueryUtils getFromAssets Exception");
                }
            }
        }
        // Reached only after an exception, such as a missing asset, so callers must handle null.
        return null;
    }

    private static String getDefaultUrl(Context context) {
        String decideurl = GDPreferencesUtils.getString(context,
                "decideurl", "");
        // Falls back to a fixed default address when no decideurl has been saved.
        if ("".equals(decideurl)) {
            decideurl = "http://www.baidu.com";
        }
        return decideurl;
    }

    public static void getUsefulUrl(Context context) {
        String decideurl = "";
        String url1 = "http://www.baidu.com";
        String url2 = "http://www.qq.com";
        String url3 = "http://www.sina.com.cn";


        // Candidates are tried in the order saved-or-default, url2, url3, url1; with nothing saved
        // this is url1, url2, url3, url1.
        decideurl = getDefaultUrl(context);
        GDDefaultUtils.getConfig(decideurl, context);
        // isschoolwifi is re-read after each getConfig call, so a candidate counts only when
        // ticket-url and auth-url are both non-empty afterwards.
        if (isschoolwifi(context)) {
            // On a first-try success the saved value is read again and stored, so an unsaved
            // default is stored as well.
            GDPreferencesUtils.putString(context, "decideurl",
                    getDefaultUrl(context));
        } else {
            GDDefaultUtils.getConfig(url2, context);
            if (isschoolwifi(context)) {
                GDPreferencesUtils.putString(context, "decideurl",
                        url2);
            } else {
                GDDefaultUtils.getConfig(url3, context);
                if (isschoolwifi(context)) {
                    GDPreferencesUtils.putString(context, "decideurl",
                            url3);
                } else {
                    // If none of the candidates passes, decideurl is left unchanged.
                    GDDefaultUtils.getConfig(url1, context);
                    if (isschoolwifi(context)) {
                        GDPreferencesUtils.putString(context, "decideurl",
                                url1);
                    }
                }
            }
        }
    }


    private static String getWifiDefaultUrl(String SSID, Context context) {
        String decideurl = "";
        // Each SSID has its own preference file, named after the SSID.
        SharedPreferences sp = context.getSharedPreferences(SSID, Context.MODE_PRIVATE);
        decideurl = sp.getString("decideurl", "");
        if ("".equals(decideurl)) {
            decideurl = "http://www.baidu.com";
        }
        return decideurl;
    }

    public static void getWifiUsefulUrl(String SSID, Context context) {
        SharedPreferences sp = context.getSharedPreferences(SSID, Context.MODE_PRIVATE);
        // The editor is opened before the cascade, and its staged value is written only by the
        // commit at the end.
        SharedPreferences.Editor editor = sp.edit();

        String decideurl = "";
        String url1 = "http://www.baidu.com";
        String url2 = "http://www.qq.com";
        String url3 = "http://www.sina.com.cn";


        decideurl = getWifiDefaultUrl(SSID, context);
        // Repeats getUsefulUrl's order and logic using GDWifiDefaultUtils and the per-SSID file.
        GDWifiDefaultUtils.DefaultConfig(decideurl, SSID, context);
        if (GDWifiDefaultUtils.isschoolwifi(SSID, context)) {
            editor.putString("decideurl",
                    getWifiDefaultUrl(SSID, context));
        } else {
            GDWifiDefaultUtils.DefaultConfig(url2, SSID, context);
            if (GDWifiDefaultUtils.isschoolwifi(SSID, context)) {
                editor.putString("decideurl", url2);
            } else {
                GDWifiDefaultUtils.DefaultConfig(url3, SSID, context);
                if (GDWifiDefaultUtils.isschoolwifi(SSID, context)) {
                    editor.putString("decideurl", url3);
                } else {
                    GDWifiDefaultUtils.DefaultConfig(url1, SSID, context);
                    if (GDWifiDefaultUtils.isschoolwifi(SSID, context)) {
                        editor.putString("decideurl", url1);
                    }
                }
            }
        }
        // Commits once whether or not a candidate passed; with none staged, the saved decideurl
        // keeps its previous value.
        editor.commit();
    }

    /**
     * The three key arguments name the enable flag, the whitelist and the blacklist entries in
     * GDSDKCDCLogs, and the saved school id is matched against the lists.
     */
    public static boolean isShowNewFunction(Context context, String FunctionOpen, String FunctionWhite, String FunctionBalck) {
        boolean isshow = false;
        String schoolid = "";
        String isshowPwdPage = "";
        String pwdWhiteList = "";
        String pwdBlackList = "";
        String[] templistw = null;
        String[] templistb = null;

        SharedPreferences sp = context.getSharedPreferences(GDSDK_CDCLOGS, Context.MODE_PRIVATE);

        schoolid = sp.getString(SCHOOLID, "");
        isshowPwdPage = sp.getString(FunctionOpen, "");
        pwdWhiteList = sp.getString(FunctionWhite, "");
        pwdBlackList = sp.getString(FunctionBalck, "");


        GDLogger.write(GDSDK_CDCLOGS, "isShowNewFunction schoolid : " + schoolid);
        GDLogger.write(GDSDK_CDCLOGS, "isShowNewFunction " + FunctionOpen + " : " + isshowPwdPage);
        GDLogger.write(GDSDK_CDCLOGS, "isShowNewFunction " + FunctionWhite + " : " + pwdWhiteList);
        GDLogger.write(GDSDK_CDCLOGS, "isShowNewFunction " + FunctionBalck + " : " + pwdBlackList);

        // Any flag value other than exactly "1" returns false without looking at the lists.
        if (isshowPwdPage.equals("1")) {
            // A non-empty blacklist takes priority over the whitelist: with "101,205", school
            // "205" is hidden and school "300" is shown.
            if (!TextUtils.isEmpty(pwdBlackList)) {
                templistb = pwdBlackList.split(",");
                isshow = true;
                for (String black : templistb) {
                    if (schoolid.equals(black)) {
                        isshow = false;
                        break;
                    } else {
                        isshow = true;
                    }
                }
            } else if (!TextUtils.isEmpty(pwdWhiteList)) {
                templistw = pwdWhiteList.split(",");
                // Entries are not trimmed, so "101, 205" yields " 205", which does not equal
                // "205".
                for (String white : templistw) {
                    if (schoolid.equals(white)) {
                        isshow = true;
                        break;
                    } else {
                        isshow = false;
                    }
                }
            } else {
                // With the flag on and both lists empty, the feature is shown to every school.
                isshow = true;
            }
        }
        return isshow;
    }

}
