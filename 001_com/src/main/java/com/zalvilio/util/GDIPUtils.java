/*
 * Collects network details from the device as newline-separated text through three independent
 * static methods. They read IPv4 addresses from the Java interface list, hardware addresses per
 * interface, and IPv4 addresses of the active link through reflection on ConnectivityManager. Each
 * method returns null if anything it calls throws.
 */
package com.zalvilio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Enumeration;

public class GDIPUtils {

    /**
     * 获取IP地址 ，method1
     */
    public static String getIpmethod1() {
        try {
            StringBuilder sb=new StringBuilder();
            // Keeps only non-loopback IPv4 addresses on interfaces whose display name is non-empty
            // and does not start with "usb", joined by newlines with none after the last; no match
            // yields an empty string.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (!TextUtils.isEmpty(intf.getDisplayName()) && !intf.getDisplayName().startsWith("usb")){
                            if (sb.length() > 0) sb.append("\n");
                            sb.append(inetAddress.getHostAddress().toString());
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * 获取各网卡的MAC地址，method2
     */
    public static String getIpmethod2() {
        StringBuilder sb = new StringBuilder();
        Enumeration<NetworkInterface> enetger;
        try {
            enetger = NetworkInterface.getNetworkInterfaces();
            while (enetger.hasMoreElements()) {
                NetworkInterface nie = enetger.nextElement();
                byte[] macBuf = nie.getHardwareAddress();
                // Interfaces that report no hardware address, or an empty one, add no line.
                if (macBuf == null || macBuf.length == 0) {
                    continue;
                }
                StringBuilder macSb = new StringBuilder();
                for (byte macByte : macBuf) {
                    // Each byte becomes two uppercase hex digits and a colon; %X on a Byte treats
                    // it as unsigned, so bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon
                    // is then removed.
                    macSb.append(String.format("%02X:", macByte));
                }
                if (macSb.length() > 0) {
                    macSb.deleteCharAt(macSb.length() - 1);// 去除MAC包尾":"

                }
                String ans = macSb.toString();

                Log.d("mac1", "interfaceName="+nie.getName()+", mac="+ans);
                // Every entry ends with a newline, the last one included.
                sb.append("interfaceName="+nie.getName()+", mac="+ans+"\n");
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取IP地址 ，method3
     */
    public static String getIpmethod3(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class cmClass = null;

        try {
            cmClass = Class.forName("android.net.ConnectivityManager");
            Class lpClass = Class.forName("android.net.LinkProperties");
            // The methods are looked up by name at runtime; if any lookup fails, or there is no
            // active link so lp is null and invoke throws, the catch below returns null.
            Method mGAL = cmClass.getMethod("getActiveLinkProperties");

            Object lp = mGAL.invoke(cm);
            Collection<InetAddress> addrs;

            Method mGA = lpClass.getMethod("getAddresses");

            addrs = (Collection<InetAddress>) mGA.invoke(lp);
            StringBuilder sb = new StringBuilder();
            for (InetAddress addr : addrs) {

                // Unlike the first method, interface names are not checked here, and every kept
                // IPv4 address is followed by a newline, the last one included.
                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                    sb.append(addr.getHostAddress()+"\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
        }

        return null;
    }
}
