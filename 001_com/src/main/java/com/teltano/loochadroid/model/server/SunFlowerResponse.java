/*
 * Response holding nine nested objects for Jackson to fill. sfTask and sfTaskResult share one type
 * but read separate JSON keys, and undeclared properties are ignored.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SunFlowerResponse extends BaseServerResponse {
    public SunFlower sunFlower;
    public SFDetail sfDetail;
    public SFTaskResult sfTask;
    public SFLevel sfLevel;
    public SFTelecomUserPrivileges telecomPrivHisList;
    public SFShare shareInfo;
    public SFWatering sfWatering;
    public SFRewardList sfRewards;
    public SFTaskResult sfTaskResult;

}
