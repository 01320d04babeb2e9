package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserEntity user;
	public int money;
	public String avatar;
	public String bonusId;
	public int bonusType;
	public String count;
	public String id;
	public String rewardName;
	public int rewardTypeId;
	public String time;
	public int type;
}
