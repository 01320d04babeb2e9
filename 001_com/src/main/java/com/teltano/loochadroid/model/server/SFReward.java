/*
 * A reward entry with a long time value and its list of task rewards, bound by Jackson.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFReward extends BaseServerEntity {

    public long time;
    public ArrayList<SFTaskReward> tasks;
}
