/*
 * One history point from the server: an integer average and its month, read by Jackson.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFHistory extends BaseServerEntity {

    public int avarage;
    public int month;
}
