/*
 * One task from the server: name, description, button and link strings, a long id, a finished flag
 * and an icon.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFTask extends BaseServerEntity {

    public String name;
    public String desc;
    public String button;
    public String link;
    public long taskId;
    public boolean finished;
    public String icon;
}
