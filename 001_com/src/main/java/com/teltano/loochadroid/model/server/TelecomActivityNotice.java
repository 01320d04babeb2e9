/*
 * A message notice carrying activity, prize-record and group ids, which parseObjectData rebuilds
 * from JSON as a new instance, skipping unknown keys.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 电信活动消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomActivityNotice extends MessageNotice {
    public static final long serialVersionUID = -7649724508868204020L;
    /**
     * 活动消息id
     */
    public String activity_id;
    /**
     * 对应的活动奖品领取记录id
     */
    public String activity_record_id;
    /**
     * 活动群聚合
     */
    public String activity_group_id;

    @Override
    public BaseContent parseObjectData(String json) {
        try {
            return JsonUtil.getObject(json, TelecomActivityNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any parse exception is printed and swallowed, so a null result is the only sign of
        // failure.
        return null;
    }
}
