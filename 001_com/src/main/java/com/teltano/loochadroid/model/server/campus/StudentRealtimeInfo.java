/*
 * Adds a user's realtime figures to UserLevelInfo: room id and state, plus counts, the level-up
 * flag and credit values, all kept as strings.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.UserLevelInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentRealtimeInfo extends UserLevelInfo {
    public String user_id;
    // 以下是金币房间需要的字段
    public Long roomId;
    public Integer roomState;
    public String relationed_count;// 已关注
    public String praise_flag;    // 是否赞 true or false
    public String gift_count;    // 礼物
    public String honorary_title_count;    //  头衔
    public String visit_count;    // 访问
    public String add_credit_sum;    // 加
    public String props_count;    //道具
    public String praise_count;

    /**
     * Level fields arrive as text, so comparing credit_sum with next_level_credit requires parsing
     * both first.
     */
    public String canLevelUp;	   //是否可以升级
    public String next_level_credit;	//下一个等级所需经验
    public String credit_sum; //目前的经验值
    public String relationId;

	public String getCanLevelUp() {
		return canLevelUp;
	}

	public String getCredit_sum() {
		return credit_sum;
	}
}
