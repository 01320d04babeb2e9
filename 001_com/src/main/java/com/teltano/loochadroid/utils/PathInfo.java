/*
 * Mutable holder for a URL and a path string; both start null and are set independently through
 * the setters.
 */
package com.teltano.loochadroid.utils;

public final class PathInfo {
	private String url;
	private String path;

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String value) {
		this.url = value;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String value) {
		this.path = value;
	}
}
