package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceNotice extends BaseContent {
	private static final long serialVersionUID = 1L;

	public String message_id;
	public String message_type;
	public String objType;
	public String space_owner_id;
	public String space_type;
	public String message;
	public SpaceRealtimeInfo realtimeInfo;
	public String boll_credit;
	public String web_link;
	public String floor;
	public String home;
	public String title;

	@Override
	public BaseContent parseObjectData(String content) {
		SpaceNotice notice = null;
		try {
			notice = JsonUtil.getObject(content, SpaceNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}
}
