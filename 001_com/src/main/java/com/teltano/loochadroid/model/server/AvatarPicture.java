/*
 * Avatar picture linked to a user id by uri and sub_uri; parseObjectData builds one from JSON text
 * and returns null when parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AvatarPicture extends BaseContent{

    public String user_id;
    public String uri;
    public String sub_uri;

    @Override
    public BaseContent parseObjectData(String content)
    {
        AvatarPicture result = null;
        try {
            result = JsonUtil.getObject(content, AvatarPicture.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
