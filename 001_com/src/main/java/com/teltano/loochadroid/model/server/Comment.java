/*
 * Comment on a message, parsed from JSON with publisher, time, floor, praise state and rich
 * content parts. The delete field doubles as the disabled flag: getDisabled and setDisabled read
 * and write it.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SchoolData;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Comment extends BaseServerEntity{
    public String publisher;
    public String avatar;
    public String name;
    public String time;
    public String messageType;
    public String enterprise_id;
    public String mine;
    public String delete;
    public String rep_comm_id;
    public String floor;
    /**
     * Starts as an empty list, so it is non-null unless the JSON holds null for it.
     */
    public List<MContent> comment = new ArrayList<MContent>();
    public String relatedSpaceMessageId;
    public String verifyState;
    public String group_id;
    public String praiseCount;
    public String praised;
    // 1 for a comment of the hot list
    public int isHotComment;

    @Deprecated
    public String ownerId;
    @Deprecated
    public SchoolData school;
    @Deprecated
    public int type;
    public int status = 0;

    /**
     * Marked JsonIgnore so Jackson does not treat this getter as a separate property.
     */
    @Override
    @JsonIgnore
    public String getDisabled() {
        return delete;
    }


    @Override
    public void setDisabled(String disabled) {
        delete = disabled;
    }
}
