/*
 * A message notice carrying a group's name, verification label, previous name, logo and
 * announcement text, filled from server JSON through parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupNotice extends MessageNotice {
    public static final long serialVersionUID = -8209769547918841551L;

    /** 组名 */
    public String name;

    /** 校组织 校官方 组工 组联 */
    public String verify;

    /** 老组名 */
    public String old_name;

    /** logo */
    public String logo;

    /** 系统公告/组公告 */
    public String announcement;

    /**
     * Builds a fresh GroupNotice from the JSON string; any parse failure is printed and yields
     * null, so callers must check the result.
     */
    @Override
    public BaseContent parseObjectData(String jsonString) {
        GroupNotice notice = null;
        try{
            notice = JsonUtil.getObject(jsonString, GroupNotice.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return notice;
    }
}
