/*
 * Message notice that adds a background image reference and can rebuild itself from a JSON string.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GamePropsNotice extends MessageNotice{
	
	public String bgImg;

    @Override
    public BaseContent parseObjectData(String jsonString) {
        GamePropsNotice result = null;
        // Any failure prints a stack trace and yields null instead of throwing.
        try{
            result = JsonUtil.getObject(jsonString, GamePropsNotice.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
