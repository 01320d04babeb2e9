package com.teltano.loochadroid.cachebean;

/**
 * One cell of the nine-image grid: the url its thumbnail loads from, whether it is a video, and
 * the url of the full file.
 */
public class SpaceNineData {

	private String thumbUrl;
	private boolean video;
	private String url;

	public SpaceNineData() {
	}

	public SpaceNineData(String thumbUrl, boolean video, String url) {
		setData(thumbUrl, video, url);
	}

	public void setData(String thumbUrl, boolean video, String url) {
		this.thumbUrl = thumbUrl;
		this.video = video;
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public boolean isVideo() {
		return video;
	}

	public String getUrl() {
		return url;
	}
}
