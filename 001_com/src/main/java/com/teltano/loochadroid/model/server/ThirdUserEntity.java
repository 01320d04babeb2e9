/*
 * Holds a name, avatar and nick and builds a new instance of itself from JSON, skipping unknown
 * keys.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdUserEntity extends BaseContent implements Serializable {
    public static final long serialVersionUID = -1648722073847915198L;

    public String name;
    public String avatar;
    public String nick;

    @Override
    public ThirdUserEntity parseObjectData(String json){
        try {
            return JsonUtil.getObject(json, ThirdUserEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
