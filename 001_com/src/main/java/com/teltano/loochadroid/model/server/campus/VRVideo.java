/*
 * One VR video entry with a title, a url and a numeric time, read from JSON with unknown keys
 * ignored.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VRVideo extends BaseServerEntity {

    public String title;
    public String url;
    public long time;
}
