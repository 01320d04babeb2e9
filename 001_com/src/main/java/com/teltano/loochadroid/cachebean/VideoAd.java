/*
 * Serializable video ad record holding a URL, a click value and an integer duration.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

public class VideoAd implements Serializable {
	public String url;
	public String click;
	public Integer duration;

	public VideoAd(String url, String click, String duration) {
		this.url = url;
		this.click = click;
		try {
			// Parses the duration as a double and truncates it, so 12.9 gives 12; null or
			// unparsable input leaves duration null.
			this.duration = ((Double) Double.parseDouble(duration)).intValue();
		} catch (Exception e) {
		}
	}

	public VideoAd() {
	}
}
