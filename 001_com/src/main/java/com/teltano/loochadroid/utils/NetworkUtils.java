/*
 * Answers connectivity questions through ConnectivityManager and works out the device's local and
 * public addresses. getLocalIpAddress builds an interface-name-to-IPv4 map with getIpAddressMap.
 * It then uses isWifiConnected and isMobileConnected to choose which interface names to try, and
 * falls back to getLinkIpAddress when several unknown interfaces remain. getPublicIpAddress makes
 * a blocking HTTP call through the shared ApiClient and parses its JSON reply, while pingHost runs
 * the system ping command and counts reply lines with countPingReplies. getNetworkType maps the
 * active network to a small integer code, and no method keeps state between calls.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.http.ApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 检测网络工具类
 *
 */
public class NetworkUtils {
    /**
     * Looks only at the active network and compares its type name with "wifi" in any letter case;
     * the result depends on that name alone, not on whether the network is connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getActiveNetworkInfo();
        if (mWifi != null) {
            if ("wifi".equals(mWifi.getTypeName().toLowerCase())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Unlike isWifiConnected, this looks up the mobile network by type rather than taking the
     * active one, so it can be true while Wi-Fi is active; the network must be both available and
     * connected.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, whatever its
     * type; a null manager or a null array gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null) {
                for (int i = 0; i < ni.length; i++) {
                    if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按网卡名称选取本机 IPv4 地址：
     * wifi 连接时优先 wlan0，移动网络连接时依次尝试
     * rmnet0、netts0710mux10、ccmni0、cc3mni0，
     * 都没有时排除其余已知网卡后取剩下的地址
     */
    public static String getLocalIpAddress() {
        Map<String, String> map = getIpAddressMap();
        String localIpAddress = "";
        Context mContext = LoochaApplication.getInstance();
        // Wi-Fi is checked first, so wlan0 wins when both Wi-Fi and mobile report connected; if
        // wlan0 has no entry, the mobile branch is still tried.
        if (isWifiConnected(mContext)) {
            localIpAddress = map.get("wlan0");
            if (!TextUtils.isEmpty(localIpAddress)) {
                return localIpAddress;
            }
        }
        if (isMobileConnected(mContext)) {
            localIpAddress = map.get("rmnet0");
            if (TextUtils.isEmpty(localIpAddress)) {
                localIpAddress = map.get("netts0710mux10");
                if (TextUtils.isEmpty(localIpAddress)) {
                    localIpAddress = map.get("ccmni0");
                    if (TextUtils.isEmpty(localIpAddress)) {
                        localIpAddress = map.get("cc3mni0");
                        if (TextUtils.isEmpty(localIpAddress)) {
                            // None of the named mobile interfaces has an address, so loopback,
                            // tunnel, USB, secondary modem and Wi-Fi entries are dropped, leaving
                            // only unrecognised interfaces as candidates.
                            map.remove("lo");
                            map.remove("tun0");
                            map.remove("usbnet0");
                            map.remove("netts0710mux11");
                            map.remove("ccmni1");
                            map.remove("wlan0");
                            // With two or more candidates left, the mobile link properties pick
                            // the address; with exactly one, or when that lookup gives "", the
                            // first map entry is used, and HashMap iteration order decides which
                            // entry that is.
                            if (map.size() > 1) {
                                localIpAddress = getLinkIpAddress(mContext);
                                if (!TextUtils.isEmpty(localIpAddress)) {
                                    return localIpAddress;
                                }
                            }
                            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                            if (it.hasNext()) {
                                Map.Entry<String, String> temp = it.next();
                                localIpAddress = temp.getValue();
                            }
                        }
                    }
                }
            }
        }
        // Gives "" when neither branch is entered, but null when a map lookup missed and no later
        // step assigned a value, e.g. Wi-Fi connected without a wlan0 entry and mobile not
        // connected.
        return localIpAddress;
    }

    /**
     * 通过反射读取移动网络 LinkProperties 中的第一个地址
     */
    public static String getLinkIpAddress(Context context) {
        String ips = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getLinkProperties(int) is looked up by reflection on the manager's runtime class;
            // any exception from the lookup, the invocations or the casts is caught and turns into
            // "".
            Method getLink = cm.getClass().getDeclaredMethod("getLinkProperties", int.class);
            Object l = getLink.invoke(cm,
                    ConnectivityManager.TYPE_MOBILE);
            if (l == null)
                return ips;

            Method getAC = l.getClass().getDeclaredMethod(
                    "getAddresses");

            Collection<?> ac = (Collection<?>) getAC.invoke(l);

            Iterator<?> it = ac.iterator();
            if (!it.hasNext()) {
                return ips;
            }
            String temp;
            // The loop breaks after the first element, so only the first address in the
            // collection's iteration order is returned.
            while (it.hasNext()) {
                InetAddress inetAddress = (InetAddress) it.next();
                temp = inetAddress.getHostAddress();
                ips += temp;
                break;// 获取第一个
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return ips;
    }

    /**
     * Map<String, String> key=网卡，value=ip
     */
    public static Map<String, String> getIpAddressMap() {
        Map<String, String> map = new HashMap<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only IPv4 addresses are kept. Keys are display names, so an interface with
                    // several IPv4 addresses keeps the last one enumerated, since each put
                    // overwrites the previous value.
                    if (inetAddress instanceof Inet4Address) {
                        map.put(intf.getDisplayName(), inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ex) {
            // On SocketException, whatever was gathered so far is returned, possibly an empty map.
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Blocks the calling thread on a synchronous call through the ApiClient's shared client; a
     * JSON code other than "0", or any exception while calling, reading or parsing, leaves the
     * result as "".
     */
    public static String getPublicIpAddress() {
        String result = "";
        okhttp3.Request request = new okhttp3.Request.Builder()
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:51.0) Gecko/20100101 Firefox/51.0")
                .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                .build();
        try (okhttp3.Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
            // Only a value of 200 from response.code() leads to reading the body. Anything else keeps
            // "".
            if (response.code() == 200) {
                InputStream responseStream = response.body().byteStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
                StringBuilder response_content = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response_content.append(line).append("\n");
                }
                // The body must be a JSON object whose "code" is "0" on success and whose "data"
                // object holds "ip"; getString throws when either key is missing, and the catch
                // then keeps "".
                JSONObject jsonObject = new JSONObject(response_content.toString());
                if (TextUtils.equals(jsonObject.getString("code"), "0")) {
                    result = jsonObject.getJSONObject("data").getString("ip");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs ping with -c count and -w deadline, reads the whole output, and succeeds only when at
     * least pingCount lines look like replies. For example, pingCount 3 with two matching lines
     * gives false, and an exec failure also gives false.
     */
    public static boolean pingHost(String host, int pingCount, int pingTimeOut) {
        boolean connectedSuccess = false;
        BufferedReader in = null;
        Runtime runtime = Runtime.getRuntime();
        String pingCommand = "ping -c " + pingCount + " -w " + pingTimeOut
                + " " + host;

        try {
            Process process = runtime.exec(pingCommand);
            if (process == null) {
                return false;
            }
            in = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
            int connectedCount = 0;
            String line = null;
            // Reading until end of stream waits for the ping process to close its output, which
            // the -w deadline bounds.
            while ((line = in.readLine()) != null) {
                connectedCount += countPingReplies(line);
            }
            if (connectedCount >= pingCount) {
                connectedSuccess = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return connectedSuccess;
    }

    /**
     * Returns 1 when the line contains TTL=digits, whitespace, then TIME=digits in any letter
     * case, otherwise 0. Each output line therefore counts at most once, even if it holds several
     * matches.
     */
    private static int countPingReplies(String pingCmdOutput) {
        Pattern p = Pattern.compile("(TTL=\\d+)(\\s+)(TIME=\\d+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(pingCmdOutput);
        if (matcher.find()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 当前 NetworkType
     *
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // Network Type : 0->未知; 1->未连接网络; 2->有线网络; 3->WIFI网络; 4->蜂窝网络
        int netType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Codes follow the order of the checks: no active network gives 0, an active network that
        // is not connected gives 1, then ethernet 2, Wi-Fi 3 and the listed mobile subtypes 4.
        if (info == null) {
            netType = 0;
            return netType;
        }
        if (!info.isConnected()) {
            netType = 1;
            return netType;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netType = 2;
            return netType;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 3;
            return netType;
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Any mobile subtype not listed here breaks out of the switch, and other network types
            // skip it; both end at -1, which is not among the codes listed above.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case 11: //TelephonyManager.NETWORK_TYPE_IDEN
                case 12: //TelephonyManager.NETWORK_TYPE_EVDO_B
                case 14: //TelephonyManager.NETWORK_TYPE_EHRPD
                case 15: //TelephonyManager.NETWORK_TYPE_HSPAP
                case 13: //TelephonyManager.NETWORK_TYPE_LTE
                    netType = 4;
                    return netType;
                default:
                    break;
            }
        }
        netType = -1;
        return netType;
    }
}
