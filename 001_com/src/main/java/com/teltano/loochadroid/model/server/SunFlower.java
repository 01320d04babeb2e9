/*
 * Top-level state decoded by Jackson: credit, reward and watering flags, sign count, time, links
 * and activity fields.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SunFlower extends BaseServerEntity {

    public int credit;
    /**
     * Primitive fields stay 0 or false when the JSON omits them.
     */
    public boolean reward;
    public boolean watering;
    public int signCount;
    public long time;
    public String link;
    public String nextReward;
    public String activityId;
    public int avarage;
    public String activityUrl;
    public String activityBtn;

}
