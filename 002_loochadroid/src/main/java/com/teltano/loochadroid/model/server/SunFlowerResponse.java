/*
 * Response envelope on top of BaseServerResponse; Jackson fills each payload object present in the
 * JSON and leaves absent ones null.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SunFlowerResponse extends BaseServerResponse{
    public SunFlower sunFlower;
    public SFWatering sfWatering;
    public SFRewardList sfRewards;
    public SFDetail sfDetail;
    public SFLevel sfLevel;
    public SFTaskResult sfTaskResult;
    /**
     * Bound from the JSON key shareInfo.
     */
    public SFShare shareInfo;
}
