/*
 * A serializable Wi-Fi check response whose public fields Jackson fills, ignoring unknown keys;
 * two getters derive values from them.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 电信WIFI验证类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomWifiRes implements Serializable {
    /**
     * 订购成功
     */
    public static final int CODE_ORDER_CZ_NET =   1;
    /**
     * 通信
     */
    public String id;
    public String time;
    public String password;
   /**
    * code：
    * 0：报错
    * 1-未绑卡订购成功重定向
    * 2-未绑卡认证重定向
    * 3-重定向
    *
    */
   public int code;
   @Deprecated
   public String statusCode;
    /**
     * 广告数据实体
     */
    public List<AdvertMessage> adverts;

    /**
     * 登录用户后会需要用到此URL重定向到电信页面做 免流功能
     */
    private String redirect;

    public long getDuration() {
        long duration = 0;
        if(adverts != null) {
            for (AdvertMessage advert : adverts) {
                duration += advert.remainTime;
            }
        }
        // Sums every advert's remainTime; a null or empty list or a zero total falls back to 5000,
        // e.g. adverts of 2000 and 3000 also give 5000.
        return duration == 0 ? 5000 : duration;
    }

    public  String getRedirect() {
        // A null or empty redirect yields ""; otherwise each brace becomes '#', so "a{b}" returns
        // "a#b#".
        return !TextUtils.isEmpty(redirect)
                ?
                redirect.replaceAll("\\{", "#").replaceAll("\\}","#")
                :
                "";
    }
}
