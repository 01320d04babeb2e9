/*
 * A content item with cover size, title, links and logo that parseObjectData builds from JSON as a
 * new instance; failures are printed and return null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestContent extends BaseContent implements Serializable {
    private static final long serialVersionUID = -7065682549160781953L;
    public String cover;
    public int height;
    public int width;
    public String title;
    public String short_url;
    public String url;
    public String logo;
    /**
     * Skipped when reading and writing JSON, so parsed objects keep testId null until code sets
     * it.
     */
    @JsonIgnore
    public String testId;

    @Override
    public BaseContent parseObjectData(String json) {
        try {
            return JsonUtil.getObject(json, TestContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
