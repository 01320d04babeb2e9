/*
 * Holds one server page of VideoGift items plus step and timing strings, ignoring unknown JSON
 * fields. getAfter and getBefore both return time.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoGiftList  extends CollectionBase<VideoGift> {
	public String stepNum;
	public String time;
	public String timeOut;
	public List<VideoGift> list;
	@Override
	public List<VideoGift> getList() {
		return list;
	}
	@Override
	public String getAfter() {
		return time;
	}
	@Override
	public String getBefore() {
		return time;
	}
}
