/*
 * Plain data holder that Jackson fills from server JSON: an activity's display strings and the
 * tasks it contains.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFActivity extends BaseServerEntity {

    public String subTitle;
    public String coverUrl;
    public String title;
    public String desc;
    public String level;
    public String themeUrl;
    public String coverButton;

    /**
     * Stays null when the JSON has no tasks key.
     */
    public ArrayList<SFTask> tasks;

}
