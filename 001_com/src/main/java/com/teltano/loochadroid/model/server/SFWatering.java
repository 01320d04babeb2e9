/*
 * Watering data from the server: a sign count plus link, text and button strings, all filled by
 * Jackson.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFWatering extends BaseServerEntity {

    public int signCount;
    public String link;
    public String text;
    public String button;

}
