/*
 * Groups WIFI package links with their province, a counter and timestamps; the getters turn the
 * boxed fields into primitives through ConvertUtil.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * WIFI 试用包
 */
public class WifiUrls implements Serializable {
    public Long provinceId;//省份ID

    private Integer seq;//试用包获取计数
    private Long time;//记录生成时间
    public String desc;//描述
    public String link;//跳链地址
    public Integer privilege;//1 记录适用于所有用户 2 记录适用于特权用户
    /**
     * getWifiUrls returns this Vector itself, so callers that add or remove entries change this
     * object.
     */
    private List<WifiUrl> list=new Vector<WifiUrl>();
    private Long feedTime;//反馈时间戳

    public List<WifiUrl> getWifiUrls(){
        return list;
    }

    public int getSeq() {
        return ConvertUtil.returnInt(seq);
    }

    public long getTime() {
        return ConvertUtil.returnLong(time) ;
    }

    //单位为毫秒
    public long getFeedTime() {
        // The stored value is scaled by 1000, e.g. a feedTime of 1500 returns 1500000.
        return ConvertUtil.returnLong(feedTime) * 1000;
    }

}
