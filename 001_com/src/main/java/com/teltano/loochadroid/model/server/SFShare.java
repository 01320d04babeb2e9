/*
 * Four strings for sharing (link, image, title and description) taken straight from server JSON by
 * Jackson.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFShare extends BaseServerEntity {
    public String link;
    public String image;
    public String title;
    public String desc;
}
