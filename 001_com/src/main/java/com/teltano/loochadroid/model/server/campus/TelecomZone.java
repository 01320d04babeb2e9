/*
 * Holds one zone record read from JSON, with unknown keys skipped, and identifies it by
 * activity_id: getId returns that field and equals compares two zones by it. getDisabled always
 * reports "false", and both getters are marked JsonIgnore, so they are not written out as JSON
 * properties.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.HashUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomZone extends BaseServerEntity {
    public static final long serialVersionUID = 5739023797356894297L;
    public String activity_id;
    public String type;
    public String round;
    public String attribute;
    public String level;
    public String start_time;
    public String end_time;
    public String ad_pic;
    public String lottery_pic;
    public String area_name;
    public String template;
    public int praise_count;
    public int comment_count;
    public boolean start_flag;
    public long school_group_id;
    public long city_id;
    public long province_id;
    public String updateTime;

    /**
     * Numeric level codes, from school (1) up to country (4). The level field above is a String,
     * so it has to be parsed or matched as text against these.
     */
    public static final int LEVEL_SCHOOL = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_PROVINCE = 3;
    public static final int LEVEL_COUNTRY = 4;
    @JsonIgnore
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @JsonIgnore
    @Override
    public String getId() {
        return activity_id;
    }
    @Override
    public int hashCode() {
        int result = 23;
        HashUtil.appendHash(result, activity_id);
        return result;
    }
    @Override
    public boolean equals(Object o) {
        // Returns false for anything that is not a TelecomZone, or when this zone's id is null;
        // otherwise it compares the ids. A zone with a null id therefore equals nothing, not even
        // itself.
        return o instanceof TelecomZone && getId() != null ? getId().equals(((TelecomZone) o).getId()) : false;
    }
}
