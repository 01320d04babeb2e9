package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRoomObj extends CollectionBase<VideoRoom> {
	private static final long serialVersionUID = 1L;

	public List<VideoRoom> list;

	@Override
	public List<VideoRoom> getList() {
		return list;
	}
}
