package com.teltano.loochadroid.college.model;

import java.io.Serializable;

/**
 * The activity a link screen opens (extra "_activities_info"): its id and the link type.
 */
public class ActivityLinkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityId;
    private String type;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
