/*
 * Serializable holder for an online query response, made of a request number, a result code, a
 * description and a list of ShWifiOnlineInfo entries; all are public and assigned directly.
 */
package com.teltano.wifi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <onlineRsp>
 <reqno>reqno</reqno>
 <resultCode>resultCode</resultCode>
 <description>description</description>
 <onlineinfos>
 <onlineinfo>
 <username>username1</username>
 <userip>userip1</userip>
 <nasip>nasip1</nasip>
 </onlineinfo>
 </onlineinfos>
 </onlineRsp>
 *
 */
public class ShWifiOnlineResp implements Serializable{

    public String reqNo;
    public String resultCode;
    public String description;
    /**
     * Starts as an empty ArrayList rather than null, so callers can add entries without creating
     * the list first, and toString shows [] when nothing was added.
     */
    public List<ShWifiOnlineInfo> onlineInfos = new ArrayList<ShWifiOnlineInfo>();

    @Override
    public String toString() {
        return "ShWifiOnlineResp{" +
                "reqNo='" + reqNo + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", description='" + description + '\'' +
                ", onlineInfos=" + onlineInfos +
                '}';
    }
}
