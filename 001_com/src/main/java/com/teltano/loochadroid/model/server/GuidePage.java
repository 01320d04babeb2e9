/*
 * Describes a guide page entry sent by the server: an id, a type code held as text, two Long
 * values, an address and the and and ios strings. parseObjectData builds an instance from JSON,
 * getId returns the id field, and getDisabled always reports "false".
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GuidePage extends BaseContent implements ServerEntity<String>, Serializable {

    public static final long serialVersionUID = 3976040512520515946L;

    public static final String TYPE_WEB_PAGE = "1";
    public static final String TYPE_IMAGE_PAGE = "2";
    public static final String TYPE_OTHER_ADS = "3";
    /**
     * 页面广告id
     */
    public String id;
    public String and;
    /**
     * Boxed Long rather than long, so it stays null when the JSON omits it.
     */
    public Long time;
    public Long remain;
    public String addr;
    public String type;
    public String ios;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisabled() {
        return "false";
    }

    @Override
    public BaseContent parseObjectData(String jsonString) {
        GuidePage notice = null;
        try {
            notice = JsonUtil.getObject(jsonString, GuidePage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }
}
