/*
 * Message notice carrying owner and other-party pictures and a compete id; parseObjectData parses
 * JSON into a CompeteNotice and returns null when parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CompeteNotice extends MessageNotice {

    public String owner_id;
    public String owner_pic;
    public String other_pic;
    public String compete_id;

    @Override
    public BaseContent parseObjectData(String content) {
        CompeteNotice result = null;
        try {
            result = JsonUtil.getObject(content, CompeteNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
