/*
 * A user shown in visitor, praise or activity lists, adding visit time, tags, a switch value,
 * profile fields and vote fields to UserEntity.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Visitor extends UserEntity {
	public static final String TAG_VISITOR = "visitor";
	public static final String TAG_PRAISED = "praised";
	public static final String TAG_ACTIVITY_PRAISED = "activity_praised";
	public static final String TAG_ACTIVITY_NORMAL_APPLY = "activity_normal_apply";
	public static final int SWITCH_OFF =  0;
	public static final int SWITCH_LOGIN_ON =  1;
	public static final int SWITCH_DISTANCE_ON =  2;
	public String time;
	/**@deprecated*/
	@Deprecated public Integer flag;
	public String type;
	public String visitorTag;
	public String disabled;
	public String switch_value;
	public int gender;
	public String birthday;
	public String school;

	/**@deprecated*/
	@Deprecated public String ower_id;

	//活动报名返回相关
	public String vote_count;
	public String vote_compete_record_id;

	public Visitor() {
	}

	/**
	 * Copies id, name, avatar, enterprise, verify state, vote count and time from an activity
	 * user, and maps activity_record_id to vote_compete_record_id.
	 */
	public Visitor(ActivityUserEntity user) {
		super(user.id, user.name);
		this.avatar = user.avatar;
		this.enterprise_id = user.enterprise_id;
		this.verifyState = user.verifyState;
		this.vote_count = user.vote_count;
		this.vote_compete_record_id = user.activity_record_id;
		this.time = user.time;
	}

	/**
	 * Falls back to "false" when disabled is null or empty; otherwise it returns the stored text
	 * unchanged, so "true" stays "true".
	 */
	@Override
	public String getDisabled() {
		return TextUtils.isEmpty(disabled) ? "false" : disabled;
	}
}
