/*
 * A message notice for a group space, carrying the group's name, verification label, id and logo,
 * which parseObjectData fills from server JSON.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupSpaceNotice extends MessageNotice {
    public static final long serialVersionUID = 4731182578130146432L;

    /**
     * 组名
     */
    public String name;

    /**
     * 校组织 校官方 组工 组联
     */
    public String verify;

    public String group_id;

    public String logo;

    /**
     * Returns a new instance parsed from the JSON string, or null after printing the stack trace
     * when parsing throws.
     */
    @Override
    public BaseContent parseObjectData(String jsonString) {
        GroupSpaceNotice notice = null;
        try{
            notice = JsonUtil.getObject(jsonString, GroupSpaceNotice.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return notice;
    }
    public static final int TYPE_SHOW_MESSAGE = 1;

}
