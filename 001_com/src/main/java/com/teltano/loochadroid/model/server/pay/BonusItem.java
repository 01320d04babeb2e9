package com.teltano.loochadroid.model.server.pay;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One opened share of a red packet. rewardTypeId 0 is money (in cents); any other is a reward
 * shown by its name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public UserEntity user;
	public long recieveUser;
	public long money;
	public int rewardTypeId;
	public String rewardName;
	public String message;
	public int state;
	public long openTime;
}
