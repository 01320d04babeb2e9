/*
 * Server response model carrying a single lover, a page of lovers and the user's personality tags,
 * with unknown fields ignored.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstSightLoverResponse extends BaseServerResponse {

    public FirstSightLover lover;
    public FirstSightLovers lovers;
    public PersonalityTags userLabelList;
}
