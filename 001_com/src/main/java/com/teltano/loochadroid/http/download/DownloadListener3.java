/*
 * Callbacks a loader calls as a url's download starts, progresses, fails or gives a result; getUrl
 * names the url the listener currently wants.
 */
package com.teltano.loochadroid.http.download;

public interface DownloadListener3<T> {
	void onStart3(String url);

	void onProgress(String url, int progress);

	void onError3(String url, Exception e);

	boolean onLoaded(String url, T result);
	String getUrl();
}
