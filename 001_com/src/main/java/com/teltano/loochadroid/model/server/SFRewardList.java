/*
 * Wraps a list of rewards with an int index; Jackson fills both and ignores unknown keys.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFRewardList extends BaseServerEntity {

    public int index;
    public ArrayList<SFReward> rewards;
}
