/*
 * Collects the device's network addresses as newline-separated text by three separate routes:
 * walking every network interface for non-loopback IPv4 addresses, listing each interface that
 * reports a hardware (MAC) address, and reading the active connection's link properties through
 * reflection on ConnectivityManager. The methods share no state and need no call order. Each
 * returns null when anything in its try block throws, and an empty string when nothing matches.
 */
package com.zalvilio.utils;

import android.annotation.SuppressLint;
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
import java.util.Iterator;

// 获取本机 IP 及 MAC 地址
public class IPUtils {

    /**
     * 得到IP地址
     */
    //获取Ip地址，一般包括ipv6地址和ipv4地址，这里只使用了ipv4
    public static String getIpmethod1() {
        try {
            StringBuilder sbd=new StringBuilder();
            //获取本机所有的网络接口（手机中包括wifi和各种网络）
            Enumeration<NetworkInterface> nilist = NetworkInterface.getNetworkInterfaces();
            while ( nilist.hasMoreElements()) {
                NetworkInterface nif = nilist.nextElement();
                //获得与该网络接口绑定的 IP 地址，一般只有一个
                Enumeration<InetAddress> enumIpAddr =   nif.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    //非环回接口(127.0.0.1)，ipv4，排除usb接口
                    if (!mInetAddress.isLoopbackAddress()&&mInetAddress instanceof Inet4Address) {
                        // The display name is checked for emptiness before the prefix test, so
                        // interfaces with an empty name are skipped along with those whose name
                        // starts with "usb".
                        if(!TextUtils.isEmpty(nif.getDisplayName())&&!nif.getDisplayName().startsWith("usb")){
                            if (sbd.length() > 0) sbd.append("\n");
                            sbd.append(mInetAddress.getHostAddress().toString());
                        }
                    }
                }
            }
            return sbd.toString();
        }catch (Exception e){
        }
        // Reached only when the try block threw; the exception is discarded without logging.
        return null;
    }

    //获取各网络接口名称及mac地址
    @SuppressLint("NewApi")
    public static String getIpmethod2(){
        try {
            StringBuilder sbd=new StringBuilder();
            Enumeration<NetworkInterface> nilist = NetworkInterface.getNetworkInterfaces();
            while ( nilist.hasMoreElements()) {
                NetworkInterface nif = nilist.nextElement();
                byte[] mac=nif.getHardwareAddress();
                // Interfaces with a null or zero-length hardware address are left out of the
                // result entirely.
                if(mac!=null&&mac.length!=0){
                    StringBuilder sb3 = new StringBuilder();
                    for (byte b:mac) {
                        // Formatter prints a negative byte as unsigned, so each byte becomes two
                        // uppercase hex digits plus a colon; bytes 0x02 and 0xAB give "02:AB:".
                        sb3.append(String.format("%02X:",b));
                    }
                    if (sb3.length() > 0) {
                        // Drops the final colon, turning "02:AB:" into "02:AB".
                        sb3.deleteCharAt(sb3.length() - 1);
                    }
                    String macStr=sb3.toString();
                    Log.d("mac"+1,"interfaceName="+nif.getName()+", mac="+macStr);
                    // Unlike getIpmethod1, every entry ends with a newline, including the last.
                    sbd.append("interfaceName=").append(nif.getName()).append(", mac=").append(macStr).append("\n");
                }
            }
            return sbd.toString();
        }catch (Exception e){
        }
        return null;
    }

    // 通过反射调用隐藏的 getActiveLinkProperties，获取当前活动网络的ipv4地址
    public static String getIpmethod3(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> cmClass = Class.forName("android.net.ConnectivityManager");
            Class<?> lpClass = Class.forName("android.net.LinkProperties");
            Method getActiveLinkProperties = cmClass.getMethod("getActiveLinkProperties");
            // If this returns null, invoking getAddresses on it throws, and the catch returns
            // null.
            Object linkProperties = getActiveLinkProperties.invoke(connectivityManager);
            Method getAddresses = lpClass.getMethod("getAddresses");
            @SuppressWarnings("unchecked")
			Iterator<InetAddress> addresses = ((Collection<InetAddress>) getAddresses.invoke(linkProperties)).iterator();
            StringBuilder sbd=new StringBuilder();
            while (addresses.hasNext()) {
                InetAddress address = addresses.next();
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    // Each kept address is followed by a newline, so a non-empty result always
                    // ends with "\n".
                    sbd.append(address.getHostAddress()).append("\n");
                }
            }
            return sbd.toString();
        } catch (Exception exception) {
            // Unlike the other two methods, the failure is printed before null is returned.
            exception.printStackTrace();
            return null;
        }
    }

}
