/*
 * Task outcome whose taskId is a String, unlike the long taskId in SFTask, plus finished flag and
 * button.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown= true)
public class SFTaskResult extends BaseServerEntity {
    public String taskId;
    public boolean finished;
    public String button;
}
