/*
 * Gathers the device and network identifiers used in login requests and picks a probe URL for the
 * portal check. Identifiers come from system services with fallbacks: the MAC address is cached in
 * a static field and in preferences, the client id is the device id or a UUID built from hashes,
 * and IP addresses come from Wi-Fi or the network interfaces. checkip compares the stored school
 * IP with the current addresses. getUseFulurl and getWifiUseFulurl try up to four candidate URLs
 * through their default-config helpers and save the first that passes as "decideurl".
 */
package com.zalvilio.xjhui.loginUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.IPUtils;
import com.zalvilio.utils.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;

public class GDLoginParams {

    /**
     * Filled by getMACAddr the first time Wi-Fi reports a non-null address. After that it is
     * returned without asking Wi-Fi again for the life of the process.
     */
    static String mMacaddr = null;
    static String mHostname = null;

    public static String getMacAddr(Context context)
    {
        // A value already stored under "macAddress" is returned as is. Only an empty store
        // triggers a lookup.
        String macaddr = GDPreferencesUtils.getString(context, "macAddress", "");
        if("".equals(macaddr))
        {
            macaddr = getMACAddr(context);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                // On API level M and above, a Wi-Fi answer of "02:00:00:00:00:00" is replaced by
                // GDMyTools.mac(). If that throws, the fixed value stays and is caught by the
                // check below.
                if(macaddr.equals("02:00:00:00:00:00"))
                {
                    try {
                        macaddr = GDMyTools.mac();
                    }catch (SocketException e)
                    {
                        Logger.write("GDSDKCDCLogs","LoginParams getMacAddr SocketException");
                        Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
                        Logger.write("GDSDKCDCLogs", e.toString());
                        e.printStackTrace();
                    }
                }
            }
            // Only a non-empty address other than that fixed value is stored. The result is then
            // re-read from preferences, so a failed lookup returns "" and the next call tries
            // again.
            if(!"".equals(macaddr)&&!macaddr.equals("02:00:00:00:00:00"))
                GDPreferencesUtils.putString(context, "macAddress", macaddr);
            macaddr = GDPreferencesUtils.getString(context, "macAddress", "");
        }
        return macaddr;
    }

    private static String getMACAddr(Context context) {
        // Returns the cached address when present. Otherwise it asks WifiManager, caches a
        // non-null answer, and returns "" when there is none.
        if (mMacaddr != null) {
            return mMacaddr;
        }

        String addr = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        addr = wifiinfo.getMacAddress();
        if (addr != null)
            mMacaddr = addr;
        return mMacaddr != null ? mMacaddr : "";
    }

    public static String getHostname() {
        return Build.MODEL;
    }

    public static String getUserAgent(Context context) {
        // The "@" is replaced by GDConstant.VersionCode; for example, VersionCode 5 gives
        // "CCTP/ANDROID/5". The getPackageInfo result is ignored and only acts as a call that may
        // throw, in which case "CCTP/ANDROID/1" is returned.
        String tua = "CCTP/ANDROID/@";
        String userAgent;
        try {
            context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            userAgent = tua.replace("@", String.valueOf(GDConstant.VersionCode));
        } catch (Exception e) {
            Logger.write("GDSDKCDCLogs","LoginParams getUserAgent Exception");
            Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
            Logger.write("GDSDKCDCLogs", e.toString());
            e.printStackTrace();
            userAgent = "CCTP/ANDROID/1";
        }
        return userAgent;
    }

    public static String getTicketUserAgent(Context context) {
        // Same scheme as getUserAgent with the "AndroidPhone" template, for example
        // "CCTP/AndroidPhone/5". Its fallback returns the "ANDROID" form.
        String tua = "CCTP/AndroidPhone/@";
        String userAgent;
        try {
            context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            userAgent = tua.replace("@", String.valueOf(GDConstant.VersionCode));
        } catch (Exception e) {
            Logger.write("GDSDKCDCLogs","LoginParams getTicketUserAgent Exception");
            Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
            Logger.write("GDSDKCDCLogs", e.toString());
            e.printStackTrace();
            userAgent = "CCTP/ANDROID/1";
        }
        return userAgent;
    }

    public static String getClientId(Context mContext) {

        // This value is sent both as the Client-ID header and in the client-id element of the
        // logout request.
        return getIMEI(mContext);
    }

    private static String getIMEI(Context mContext) {

        //imei

        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A non-empty device id is used directly. Otherwise a UUID is built: its high 64 bits are
        // the Android ID hash, and its low 64 bits are the device-id hash shifted up 32 bits, ORed
        // with the SIM serial hash.
        String imei = tm.getDeviceId();
        if (imei == null || "".equals(imei)) {
            String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null source into the text "null" before hashing. A
            // negative int hash is sign-extended in the OR and sets all of the upper 32 bits.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            if (deviceUuid.toString() == null || "".equals(deviceUuid.toString())) {
                imei = getIMEI2(mContext);
            } else {
                imei = deviceUuid.toString();
            }
        }
        return imei;
    }

    private static String getIMEI2(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = mTm.getDeviceId();
        Log.i("info1", "tmDevice=" + tmDevice);
        // Falls back from the device id to the ro.serialno system property, then to the Android
        // ID. It returns the 32-character lowercase hex MD5 of whichever value was found.
        if (tmDevice == null || "".equals(tmDevice)) {
            tmDevice = getSerialNumber();
        }
        if (tmDevice == null || "".equals(tmDevice)) {
            tmDevice = getDeviceId(context);
        }

        Log.i("info1", "tmDevice=" + tmDevice);

        return new String(genMD5(tmDevice.getBytes()));
    }

    private static String getSerialNumber() {
        String serial = null;
        try {
            // android.os.SystemProperties is not part of the public SDK, so it is reached by
            // reflection. Any failure is printed and yields null, which sends getIMEI2 on to the
            // Android ID.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String genMD5(byte[] byteStream) {
        // Each digest byte becomes two lowercase hex characters, high nibble first; for example,
        // byte 0xA3 gives "a3". The 0xF mask keeps negative bytes in table range, and the 16-byte
        // MD5 gives 32 characters. Any exception returns null.
        char[] hexdigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest md5 = MessageDigest
                    .getInstance("md5");
            md5.update(byteStream);

            byte[] bytes = md5.digest();

            int j = bytes.length;

            char[] chars = new char[2 * j];
            int k = 0;

            for (int i = 0; i < j; i++) {
                byte b = bytes[i];
                chars[(k++)] = hexdigits[(b >>> 4 & 0xF)];
                chars[(k++)] = hexdigits[(b & 0xF)];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String getIpv4(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String ipStr = "0.0.0.0";
        if (wifiManager.isWifiEnabled()) {
            WifiManager wm = wifiManager;
            ipStr = intToIp(wm.getConnectionInfo().getIpAddress());
            Log.i("ppp", ipStr);
        }
        return ipStr;
    }

    static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    public static String getIpv6() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            // Returns the first address, in enumeration order, of any interface that is neither
            // loopback nor the wildcard address. The address family is not checked, so an IPv4
            // address can be returned. If nothing matches or enumeration fails, a fixed address
            // string is returned.
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces
                        .nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface
                        .getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isAnyLocalAddress()) {
                        return inetAddress.getHostAddress()
                                .toString();
                    }
                }
            }
        } catch (SocketException err) {
            Logger.write("GDSDKCDCLogs","LoginParams getIpv6 SocketException");
            Logger.write("GDSDKCDCLogs", Logger.getStackElement(err));
            Logger.write("GDSDKCDCLogs", err.toString());
            err.printStackTrace();
        }
        return "fe80::d59c:43f8:b941:28d3%11";
    }


    /**
     * 获得wifi信息，得到SSID和Accesspoint等信息。
     */
    public static void setwifiinfo(Context mContext) {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Saves the current SSID under WIFISSID whenever connection info is available, in whatever
        // form WifiInfo returns it.
        WifiInfo nfo = wm.getConnectionInfo();
        if (nfo != null) {
            String personWifiSSID = nfo.getSSID();
            GDPreferencesUtils.putString(mContext, GDConstant.WIFISSID, personWifiSSID);
        }
    }

    /**
     * 判断getSchool中获得的IP是否一样，IP一样的时候才是我们学校的wifi，否则不请求其他Session
     */
    public static boolean checkip(Context mContext) {
        boolean fickIP = false;
        SharedPreferences preferences = mContext.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
        String IP = preferences.getString(GDConstant.WLANUSERIP, "");
        String ip1 = IPUtils.getIpmethod1();
        String ip3 = IPUtils.getIpmethod3(mContext);
        if (GDConstant.Version) {
            // An empty stored IP means no school address was saved, so it is rejected first.
            if ("".equals(IP)) {
                fickIP = false;
                return fickIP;
            }
            // The stored IP must equal one of the current addresses, which each list holds one a line.
            if (!(("\n" + ip1 + "\n").contains("\n" + IP + "\n")) && !(("\n" + ip3 + "\n").contains("\n" + IP + "\n"))) {
                fickIP = false;
            } else {
                fickIP = true;
            }
        } else
            fickIP = true;
        return fickIP;
    }

    //获得偏好设置里存储的Url，得到最适合的URL，然后进入到SDK中。
    public static String getdefaurlurl(Context context) {
        String url;
        // With Version true, the saved "decideurl" is used, falling back to a fixed public address
        // when it is empty. With Version false, a fixed address is always returned.
        if (GDConstant.Version) {
            url = GDPreferencesUtils.getString(context, "decideurl", "");
            if ("".equals(url))
                url = "http://www.baidu.com";
        } else {
            url = "http://192.168.132.248/gd/forward.php";
        }
        return url;
    }

    //在网络可用的时候，进入到SDK中获得最适合的url，然后用于之后的数据请求连接。
    public static void getUseFulurl(Context context) {
        boolean hehe;
        // Candidates are tried in order: the default from getdefaurlurl, then three fixed
        // addresses. For each one, DefaultConfig runs and isschoolwifi is asked. The first that
        // returns true is saved as "decideurl". If none does, the key is set to "", so the next
        // default falls back to the first fixed address.
        String url = getdefaurlurl(context);
        GDDefaultUtils.DefaultConfig(url, context);
        hehe = GDDefaultUtils.isschoolwifi(context);
        if (hehe) {
            GDPreferencesUtils.putString(context, "decideurl", getdefaurlurl(context));
        } else {
            url = "http://189.cn/";
            GDDefaultUtils.DefaultConfig(url, context);
            hehe = GDDefaultUtils.isschoolwifi(context);
            if (hehe) {
                GDPreferencesUtils.putString(context, "decideurl", "http://189.cn/");
            } else {
                url = "http://www.qq.com/";
                GDDefaultUtils.DefaultConfig(url, context);
                hehe = GDDefaultUtils.isschoolwifi(context);
                if (hehe) {
                    GDPreferencesUtils.putString(context, "decideurl", "http://www.qq.com/");
                } else {
                    url = "http://cn.bing.com";
                    GDDefaultUtils.DefaultConfig(url, context);
                    hehe = GDDefaultUtils.isschoolwifi(context);
                    if (hehe) {
                        GDPreferencesUtils.putString(context, "decideurl", "http://cn.bing.com");
                    } else {
                        GDPreferencesUtils.putString(context, "decideurl", "");
                    }
                }
            }
        }
    }

    ///Wifi Method
    public static String getWifidefaurlurl(String spName,Context context) {
        String url;
        if (GDConstant.Version) {
            // Same choice as getdefaurlurl, but read from the preferences file named spName.
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            url = preferences.getString("decideurl", "");
            if ("".equals(url))
                url = "http://www.baidu.com";
        } else {
            url = "http://192.168.132.248/gd/forward.php";
        }
        return url;
    }

    //在网络可用的时候，进入到SDK中获得最适合的url，然后用于之后的数据请求连接。
    public static void getWifiUseFulurl(String spName,Context context) {
        // Same candidate order as getUseFulurl, using the Wi-Fi helpers with spName. The edit is
        // kept in one editor and committed at the end, so the stored value changes only after all
        // probes have run.
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean hehe;
        String url = getWifidefaurlurl(spName, context);
        GDWifiDefaultUtils.DefaultConfig(url,spName, context);
        hehe =GDWifiDefaultUtils.isschoolwifi(spName, context);
        if (hehe) {
            editor.putString("decideurl", getWifidefaurlurl(spName, context));
        } else {
            url = "http://189.cn/";
            GDWifiDefaultUtils.DefaultConfig(url, spName, context);
            hehe = GDWifiDefaultUtils.isschoolwifi(spName, context);
            if (hehe) {
                editor.putString("decideurl", "http://189.cn/");
            } else {
                url = "http://www.qq.com/";
                GDWifiDefaultUtils.DefaultConfig(url, spName, context);
                hehe = GDWifiDefaultUtils.isschoolwifi(spName, context);
                if (hehe) {
                    editor.putString("decideurl", "http://www.qq.com/");
                } else {
                    url = "http://cn.bing.com";
                    GDWifiDefaultUtils.DefaultConfig(url, spName, context);
                    hehe = GDWifiDefaultUtils.isschoolwifi(spName, context);
                    if (hehe) {
                        editor.putString("decideurl", "http://cn.bing.com");
                    } else {
                        editor.putString("decideurl", "");
                    }
                }
            }
        }
        editor.commit();
    }

    //优先返回IP1，IP1为空时返回IP3
    public static String getip(Context mContext) {
        String ip1;
        String ip3;
        ip1 = IPUtils.getIpmethod1();
        Logger.write("GDSDKCDCLogs","getip ip1 : " + ip1);
        ip3 = IPUtils.getIpmethod3(mContext);
        Logger.write("GDSDKCDCLogs","getip ip3 : " + ip3);
        // A non-empty ip1 wins and is trimmed; otherwise ip3 is trimmed and used; otherwise "" is
        // returned. Both lookups always run and are logged, even when ip1 is enough.
        if (ip1 != null && !"".equals(ip1))
            ip1 = ip1.trim();
        else if (ip3 != null && !"".equals(ip3))
            ip1 = ip3.trim();
        else ip1 = "";
        return ip1;
    }

}
