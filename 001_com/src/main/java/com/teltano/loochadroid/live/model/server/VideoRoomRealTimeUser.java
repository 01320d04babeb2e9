package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRoomRealTimeUser extends CollectionBase<VideoRoomUser> {
	private static final long serialVersionUID = 1L;

	public int pNum;
	public String id;
	public String user;
	public List<VideoRoomUser> list;

	@Override
	public List<VideoRoomUser> getList() {
		return list;
	}

	public int getPNum() {
		return pNum;
	}
}
