/*
 * Builds the XML text of an online query from a request number and username fixed at construction;
 * the fields are private, so getXml is the only way the values leave the object.
 */
package com.teltano.wifi.model;

import java.io.Serializable;

/**
 *     <onlinereq>
 <reqno>reqno</reqno>
 <username>username</username>
 </onlinereq>
 */
public class ShWifiOnlineReq implements Serializable{

    private String reqno;
    private String username;

    public ShWifiOnlineReq(){}

    public ShWifiOnlineReq(String reqno, String username){
        this.reqno = reqno;
        this.username = username;
    }

    /**
     * Appends the values as given, with no escaping; after the no-argument constructor, both
     * elements hold the text null.
     */
    public String getXml(){
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<onlinereq>");
        sb.append("<reqno>").append(reqno).append("</reqno>");
        sb.append("<username>").append(username).append("</username>");
        sb.append("</onlinereq>");
        return sb.toString();
    }

}
