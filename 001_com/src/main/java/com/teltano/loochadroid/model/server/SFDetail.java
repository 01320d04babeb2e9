/*
 * Carries four float scores and a month-by-month history list from the server, decoded by Jackson
 * with unknown keys ignored.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFDetail extends BaseServerEntity {

    //1:活跃度 2：充值年数 3：贡献值 4：诚信度
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_YEARS = 2;
    public static final int TYPE_CONTRIBUTION = 3;
    public static final int TYPE_HONESTY = 4;

    /**
     * The TYPE_ codes 1 to 4 carry the same names as these four fields, in the same order.
     */
    public float active;
    public float years;
    public float contribution;//贡献值
    public float honesty;//诚信度

    /**
     * Stays null when the JSON has no histories key.
     */
    public ArrayList<SFHistory> histories;

}
