/*
 * Plain serializable holder for an authentication reply: callers assign its five public String
 * fields directly, and toString renders them on one line, showing any unset field as 'null'.
 */
package com.teltano.wifi.model;

import java.io.Serializable;

/**
 * 认证回复
 * <authentication-reply>
 <message-type>802.1X</message-type>
 <reply-message>invalid authentication</reply-message>
 <logoff-url>urlHHHHHHHHHH</logoff-url>
 <timeout>timeout(s)</timeout>
 </authentication-reply>
 *
 */
public class ShWifiAuthenticationReply implements Serializable{

    public String messageType;
    public String replyMessage;
    public String logoffUrl;
    public String keepAlive;
    public String responseCode;

    @Override
    public String toString() {
        // Prints responseCode right after messageType, not in the order the fields are declared.
        return "ShWifiAuthenticationReply{" +
                "messageType='" + messageType + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", logoffUrl='" + logoffUrl + '\'' +
                ", keepAlive='" + keepAlive + '\'' +
                '}';
    }
}
