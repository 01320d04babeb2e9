package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseReward implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public Commodity item;
	public UserEntity user;
	public String rewardImg;
	public String avatar;
	public String bgImg;
	public String desc;
	public String src;
	public String title;
	public String credit;
}
