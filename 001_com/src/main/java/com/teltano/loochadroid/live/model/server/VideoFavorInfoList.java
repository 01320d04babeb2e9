/*
 * Pages VideoFavorInfo entries, with getAfter returning the inherited index and getBefore the
 * inherited all value.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

public class VideoFavorInfoList  extends CollectionBase<VideoFavorInfo> {
	public List<VideoFavorInfo> list;

	@Override
	public List<VideoFavorInfo> getList() {
		return list;
	}

	@Override
	public String getAfter() {
		return super.getIndex();
	}

	@Override
	public String getBefore() {
		return super.getAll();
	}
}
