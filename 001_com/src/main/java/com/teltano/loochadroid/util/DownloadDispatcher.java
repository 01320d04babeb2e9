/*
 * Shares one download per URL among any number of listeners. startDownload registers a listener
 * and starts a DownloadManager3 download only when no callback exists yet for its URL; that
 * callback then relays events to every registered listener with a matching URL.
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadListener3;
import com.teltano.loochadroid.http.download.DownloadManager3;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadDispatcher {

	private static DownloadDispatcher instance = null;
	
	public static synchronized DownloadDispatcher getInstance() {
		if (instance == null) {
			instance = new DownloadDispatcher();
		}
		return instance;
	}
	
	
	/**
	 * Copy-on-write set: the callbacks remove listeners while iterating it without a
	 * ConcurrentModificationException, and a listener added twice is held once.
	 */
	Set<DownloadListener3> listeners = new CopyOnWriteArraySet<DownloadListener3>();
	
	//<Download Url, DownloadCallback>
	HashMap<String,DownloadCallback> callbacksByUrl = new java.util.HashMap<String,DownloadCallback>();


	
	/**
	 * Listener handed to DownloadManager3 for one URL; it forwards each event to the registered
	 * listeners whose getUrl equals the request URL.
	 */
	class DownloadCallback extends DefaultDownloadListener {

	
		public String url;
	
		@Override
		public void onStart3(String requestUrl) {
			for(DownloadListener3 listener:listeners){
				if(TextUtils.equals(listener.getUrl(), requestUrl)){
					listener.onStart3(requestUrl);
				}
			}
		}

		@Override
		public void onError3(String requestUrl, Exception exception3) {
			for(DownloadListener3 listener:listeners){
				if(TextUtils.equals(listener.getUrl(), requestUrl)){
					listener.onError3(requestUrl, exception3);
					removeObserver(listener);
				}
			}
			// Forgetting the callback lets a later startDownload for this URL begin a fresh
			// download; matched listeners were removed above, so they get no further events.
			callbacksByUrl.remove(requestUrl);
		}
		
		@Override
		public void onProgress(String requestUrl, int progress){			
			for(DownloadListener3 listener:listeners){
				if(TextUtils.equals(listener.getUrl(), requestUrl)){
					Log.d("campusdownloadutils", "onProgress  obj= "+listener);
					listener.onProgress(requestUrl, progress);
				}
			}
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public boolean onLoaded(String requestUrl,Object result){
			for(DownloadListener3 listener:listeners){
				if(TextUtils.equals(listener.getUrl(), requestUrl)){
					listener.onLoaded(requestUrl,result);
					removeObserver(listener);
				}
			}
			callbacksByUrl.remove(requestUrl);
			return true;
		}
	}
	

	
	
	/**
	 * A listener for a URL whose download is already running joins the existing callback without
	 * starting another download.
	 */
	public void startDownload(DownloadListener3 listener){
		listeners.add(listener);
		
		DownloadCallback callback = callbacksByUrl.get(listener.getUrl());
		if (callback == null) {
			callback = new DownloadCallback();
			callback.url = listener.getUrl();
			callbacksByUrl.put(callback.url, callback);
			DownloadManager3.getInstance().download(callback.getUrl(), callback);
		}
	}
	
	
	/**
	 * Registers without starting anything; the listener only hears events from a download started
	 * through startDownload for its URL.
	 */
	public void addObserver(DownloadListener3 listener) {
		Log.d("campusdownloadutils", "registerLoadableObj  obj= "+listener);
		listeners.add(listener);
	}
	
	public void removeObserver(DownloadListener3 listener) {
		listeners.remove(listener);
	}
	
	public void clearObservers() {
		listeners.clear();
	}

	/**
	 * Returns the live set itself, so changes made through it affect dispatch.
	 */
	public Set<DownloadListener3> getObservers() {
		return listeners;
	}
	
	
	
}
