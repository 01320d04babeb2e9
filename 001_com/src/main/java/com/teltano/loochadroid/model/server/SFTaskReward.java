/*
 * A titled task reward whose description is a list of strings, bound from server JSON.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFTaskReward extends BaseServerEntity {

    public String title;
    public ArrayList<String> descs;
}
