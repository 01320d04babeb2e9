/*
 * Holds a latitude and longitude pair parsed from server JSON. As a ServerEntity it has no id and
 * a null disabled value. parseObjectData narrows its return type to Locate.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Locate extends BaseContent implements ServerEntity<String> {
    private static final long serialVersionUID = 134261143776020631L;

    /**
     * Primitive doubles, so a coordinate missing from the JSON reads as 0.0 rather than null.
     */
    public double lat;
    public double lng;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getDisabled() {
        return null;
    }

    @Override
    public Locate parseObjectData(String jsonString) {
        Locate life = null;
        try {
            life = JsonUtil.getObject(jsonString, Locate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return life;
    }
}
