/*
 * Do-nothing DownloadListener3 that subclasses extend, overriding only the callbacks they need.
 */
package com.teltano.loochadroid.http.download;

public class DefaultDownloadListener<T> implements DownloadListener3<T> {
	@Override
	public void onStart3(String url) {
	}

	@Override
	public void onProgress(String url, int progress) {
	}

	@Override
	public void onError3(String url, Exception e) {
	}

	@Override
	public boolean onLoaded(String url, T result) {
		// False marks the result as not handled.
		return false;
	}
	@Override
	public String getUrl() {
		return null;
	}
}
