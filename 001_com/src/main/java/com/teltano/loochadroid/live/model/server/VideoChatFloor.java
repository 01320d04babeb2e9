/*
 * Carries one server page of live-room chat messages together with room counters, users and
 * red-packet entries. JSON fields that are not declared are ignored.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.campus.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoChatFloor extends CollectionBase<VideoChat> {
	public String floor;//楼号
	public Integer vState;// 直播状态标志 : 0 正常直播，1 直播异常
	public Integer pNum;
	public Integer favorNum;
	public Long v;
	public String bonusTime;//红包的过期时间（5分钟）

	public List<UserInfo> users;
	public List<VideoBonus> videoBonus;
	/**
	 * Starts empty, so getList returns null only if the JSON sets list to null explicitly.
	 */
	public List<VideoChat> list = new ArrayList<VideoChat>();

	@Override
	public List<VideoChat> getList() {
		return list;
	}
}
