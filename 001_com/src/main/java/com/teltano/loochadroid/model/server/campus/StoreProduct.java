/*
 * A store product decoded from JSON with unknown properties ignored; apart from the String and
 * List fields, every field uses a wrapper type, so properties the server leaves out stay null
 * instead of 0.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreProduct implements Serializable{

    /**
     * 商品虚拟
     */
    public static final int VIRTUAL_GOODS = 0;

    /**
     * 商品实体
     */
    public static final int ENTITY_GOODS = 1;

    public Long id;
    public String name;
    public String description;
    public Integer price;
    public Integer oldPrice;
    public Integer limit;
    public String icon;
    public String message;
    /**
     * Each entry of img is a separate string; the list is null, not empty, when the property is
     * absent.
     */
    public List<String> img;
    public String link;
    public Integer type;
    public Long store;
    public Integer like;
    public String sucMessage;
    public Integer payType;

    public Integer payFlag;
    public Integer proFlag;
    public Integer putawayFlag;
    public Long putawayTime;
    public Long updateTime;
    public Integer showType;
    public Long time;

    public Boolean disabled;
}
