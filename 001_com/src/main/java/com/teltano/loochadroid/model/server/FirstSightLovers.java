/*
 * Jackson model of a batch of recommended users plus the server's all, message, state and
 * recommend values.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstSightLovers {
    public ArrayList<FirstSightLover> users;
    public String all;
    public String message;
    public Integer state;
    public Integer recommend;
}
