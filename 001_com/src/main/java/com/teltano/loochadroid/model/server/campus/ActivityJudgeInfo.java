/*
 * A contestant's entry for judging: identity, school, gift and vote counts, and picture ids,
 * identified by id.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityJudgeInfo implements ServerEntity<String>, Serializable {

	private static final long serialVersionUID = -1767529839930801674L;

	public String userId;
	public String id;
	public String avatar;//头像
	public String name;//选手名称
	public String giftCount;//礼品数
	public String stuCount;//投票数
	public String time;//参赛时间
	public String school;
	public String job;
    public String desc;//专业描述
    public long picId;//图片id
    public long avatarId;//头像id

	private String disabled;

    public String number;//报名id

	@Override
	public String getDisabled() {
		// Reports "false" when disabled is null or empty, so the result is never null or empty.
		return TextUtils.isEmpty(disabled)?String.valueOf(false) : disabled;
	}

	@Override
	public String getId() {
		return id;
	}

}
