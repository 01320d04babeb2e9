/*
 * A level with title, description and level strings, holding nested activities and its own task
 * list; either list stays null if absent.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFLevel extends BaseServerEntity {

    public String title;
    public String desc;
    public String level;
    public ArrayList<SFActivity> activities;

    public ArrayList<SFTask> tasks;
}
