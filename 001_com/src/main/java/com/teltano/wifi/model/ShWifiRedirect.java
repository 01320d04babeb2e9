/*
 * Serializable holder for a redirect reply, with access details, the login, abort-login and QR
 * code URLs, the message type and the response code as public strings; getResponseCode passes the
 * code to ConvertUtil.stringToInt for callers that need a number.
 */
package com.teltano.wifi.model;

import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

/**
 * <redirect><access-procedure>0</access-procedure><access-location>接入位置</access-location>
 * <location-name>位置名称</location-name><loginurl>登录地址</loginurl>
 * <abortloginurl>退出地址</abortloginurl><qrcodeurl>二维码地址</qrcodeurl>
 * <message-type>认证类型</message-type><response-code>响应码</response-code></redirect>
 */
public class ShWifiRedirect implements Serializable {

    public String accessProcedure;
    public String accessLocation;
    public String locationName;
    public String loginUrl;
    public String abortLoginUrl;
    public String qrCodeUrl;
    public String messageType;
    public String responseCode;

    @Override
    public String toString() {
        return "ShWifiRedirect{" +
                "accessProcedure='" + accessProcedure + '\'' +
                ", accessLocation='" + accessLocation + '\'' +
                ", locationName='" + locationName + '\'' +
                ", loginUrl='" + loginUrl + '\'' +
                ", abortLoginUrl='" + abortLoginUrl + '\'' +
                ", qrCodeUrl='" + qrCodeUrl + '\'' +
                ", messageType='" + messageType + '\'' +
                ", responseCode='" + responseCode + '\'' +
                '}';
    }

    /**
     * Converts on every call rather than caching, so the result follows the current responseCode
     * field; what it returns for null or non-numeric text depends on ConvertUtil.stringToInt.
     */
    public int getResponseCode(){
        return ConvertUtil.stringToInt(responseCode);
    }
}
