/*
 * Extends the user with school, sex, birthday and constellation, parsed from JSON the same way as
 * the parent but into a UserInfo.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo extends UserEntity {

    public static final long serialVersionUID = -655234666084947762L;

    public String schoolName;

    public String sex;

    public String birthday;

    public String constellation;
    public UserInfo(){}

    /**
     * Prints the stack trace and returns null when the JSON cannot be read.
     */
    @Override
    public BaseContent parseObjectData(String content) {
        UserInfo object = null;
        try {
            object = JsonUtil.getObject(content, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Compares ids only and ignores enterprise_id, unlike the parent, and both sides must be
     * UserInfo.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof UserInfo){
            String otherId = ((UserInfo)o).id;
            if(this.id == null ? otherId == null : this.id.equals(otherId)){
                return true;
            }
        }
        return false;
    }
}
