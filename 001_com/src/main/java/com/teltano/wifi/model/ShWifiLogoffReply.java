/*
 * Serializable holder for a logoff reply with two public String fields that callers set directly;
 * toString joins them and prints null for any field never assigned.
 */
package com.teltano.wifi.model;

import java.io.Serializable;

/**
 * <logoff-reply>
 <message-type>802.1X</message-type>
 <response-code>0</response-code>
 </logoff-reply>
 *
 */
public class ShWifiLogoffReply implements Serializable{

    public String messageType;
    public String responseCode;

    @Override
    public String toString() {
        return "ShWifiLogoffReply{" +
                "messageType='" + messageType + '\'' +
                ", responseCode='" + responseCode + '\'' +
                '}';
    }
}
