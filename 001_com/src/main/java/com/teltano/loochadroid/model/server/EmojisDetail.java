/*
 * Jackson model of one emoji group as the server sends it. It holds descriptive strings, asset
 * references, a time string and its Emoji list, and unknown fields are skipped.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmojisDetail extends BaseServerEntity{

    public String name;
    public String desc;
    public String icon;
    public String img;
    public String zip;
    public String time;

    /**
     * 是否下载该分组
     */
    @Deprecated
    public Boolean downloaded;

    /**
     * 顺序
     */
    @Deprecated
    public int order;
    public void setOrder(int order){this.order = order ;}
    public List<Emoji> emojis;
}
