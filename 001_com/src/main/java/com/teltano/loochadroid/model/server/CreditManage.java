package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user's level and the sums that count towards the next one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditManage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String level;
	public String all_credit;
	public String add_credit_sum;
	public String next_level_credit;
	public String chest_sum;
	public String best_praise_rank;
	public String praise_sum;
	public String relation_sum;
	public String own_gift_sum;
	public String own_honorary_sum;
	public String own_props_sum;
}
