/*
 * Base for JSON-backed content: subclasses supply parseObjectData, and toObjectData writes the
 * object as JSON, returning null if that throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class BaseContent implements  Serializable{

	public abstract BaseContent parseObjectData(String content);
	public String toObjectData() {
	    String result = null;
        try {
            result = JsonUtil.getJsonString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}

    @Override
    public BaseContent clone(){
        // Copies by writing this object to JSON and parsing it back through the subclass's
        // parseObjectData.
        return parseObjectData(toObjectData());
    }

}
