/*
 * Message notice for a gift, carrying its name, image source and animation metadata, and built
 * from JSON by parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftNotice extends MessageNotice{
	public String name;
	public String src;
	public AnimationMetadata metadata;
    @Override
    public BaseContent parseObjectData(String jsonString) {
        GiftNotice result = null;
        // Any parse exception is printed and null is returned, so callers must check for null.
        try{
            result = JsonUtil.getObject(jsonString, GiftNotice.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
