/*
 * Serializable record of one online session that holds a username, a user IP and a NAS IP as
 * public strings; ShWifiOnlineResp keeps a list of these, and its toString calls this one for each
 * entry.
 */
package com.teltano.wifi.model;

import java.io.Serializable;

/**
 *     <onlineRsp>
 <reqno>reqno</reqno>
 <resultCode>resultCode</resultCode>
 <description>description</description>
 <onlineinfos>
 <onlineinfo>
 <username>username1</username>
 <userip>userip1</userip>
 <nasip>nasip1</nasip>
 </onlineinfo>
 *
 */
public class ShWifiOnlineInfo implements Serializable{

    public String username;
    public String userip;
    public String nasip;

    @Override
    public String toString() {
        return "ShWifiOnlineInfo{" +
                "username='" + username + '\'' +
                ", userip='" + userip + '\'' +
                ", nasip='" + nasip + '\'' +
                '}';
    }
}
