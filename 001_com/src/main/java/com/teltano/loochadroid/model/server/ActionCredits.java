package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionCredits extends CollectionBase<ActionCredit> {
	private static final long serialVersionUID = 1L;

	public Map<String, Integer> commos;
	public String loginTimes;
	public String now_credit;
	public String chestType;
	public String chest_id;
	/** The credit rule of each action, which ActionCreditProcessor stores. */
	public List<ActionCredit> actions;

	@Override
	public List<ActionCredit> getList() {
		return actions;
	}

	public String getChestType() {
		return chestType;
	}

	public String getChest_id() {
		return chest_id;
	}

	public Map<String, Integer> getCommos() {
		return commos;
	}

	public String getLoginTimes() {
		return loginTimes;
	}

	public String getNow_credit() {
		return now_credit;
	}
}
