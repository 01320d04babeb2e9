package com.teltano.loochadroid.model;

import java.util.List;

/**
 * The urls of the gift animations that a live room may play.
 */
public class LiveAnimEvent {
	public List<String> liveAnimUrls;

	public LiveAnimEvent(List<String> liveAnimUrls) {
		this.liveAnimUrls = liveAnimUrls;
	}
}
