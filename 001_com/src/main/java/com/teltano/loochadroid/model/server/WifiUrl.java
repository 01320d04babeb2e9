/*
 * Holds a single WIFI package link with its type code. On each read, getUrl passes the stored url
 * through ConvertUtil.processServerResponseUrl, so the field and the getter can differ.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/***
 * WIFI 试用包
 */
public class WifiUrl implements Serializable {
     public int type;  //1 试用包 2 正式包
     public String url;

    public String getUrl() {
        return ConvertUtil.processServerResponseUrl(url);
    }
}
