/*
 * Fans download events out to listeners by task key. register adds a listener to a shared set and,
 * when no relay exists for its key, starts one download through DownloadManager3 with a new
 * DownloadRelay whose URL is that key. The relay forwards start, progress, completion and error
 * events to each listener whose getKey equals the event id. After completion or error it drops
 * those listeners and its map entry, so the next register for that key starts a new download.
 * registerLoadable only adds to the set.
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;

import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.DownloadManager3;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manager for common used listener objs registrations for download
 * operation; it keeps track of active downloads to add download
 * engine listeners as needed.
 */
public class DownloadListenerRegistry{
	/**
	 * One DownloadRelay per task key is registered with DownloadManager3. Each relay passes events
	 * on to every listener whose key matches.
	 */
	private static DownloadListenerRegistry instance = null;
	/**
	 * CopyOnWriteArraySet lets the relay callbacks unregister listeners while looping over them.
	 * Each loop sees the set as it was when the loop began.
	 */
	Set<DownloadListener2> listeners = new CopyOnWriteArraySet<>();
	/**
	 * An entry lives from register until onLoaded or onError arrives for that id.
	 */
	HashMap<String, DownloadRelay> activeTasks = new HashMap<String, DownloadRelay>();

	public static synchronized DownloadListenerRegistry getInstance() {
		if (instance == null)
			instance = new DownloadListenerRegistry();
		return instance;
	}

	public void register(DownloadListener2 listener) {
		listeners.add(listener);

		// Two listeners with the same key share one download: the second finds the existing relay
		// and only joins the listener set.
		DownloadRelay relay = activeTasks.get(listener.getKey());
		if (relay == null) {
			relay = new DownloadRelay();
			relay.taskKey = listener.getKey();
			activeTasks.put(relay.taskKey, relay);
			DownloadManager3.getInstance().download(relay.getUrl(), relay);
		}
	}
	

	public void registerLoadable(DownloadListener2 listener) {
		android.util.Log.d("campusdownloadutils",
				"registerLoadableObj  obj= " +listener);
		listeners.add(listener);

	}

	public void unregister(DownloadListener2 listener) {
		listeners.remove(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	public Set<DownloadListener2> getListeners() {
		return listeners;
	}

	/**
	 * delegate and then relay along to listeners with matching task id
	 */
	class DownloadRelay extends DefaultDownloadListener<File> {
		public String taskKey;

		@Override
		public void onProgress(String id, int progress) {
			for (DownloadListener2 obj : listeners) {
				if (TextUtils.equals(obj.getKey(), id)) {
					android.util.Log.d("campusdownloadutils",
							"onProgress  obj= " +obj);
					obj.onProgress(id, progress);
				}
			}
		}

		@Override
		public boolean onLoaded(String id, File result) {
			for (DownloadListener2 obj : listeners) {
				if (TextUtils.equals(obj.getKey(), id)) {
					obj.onComplete(id, result);
					unregister(obj);
				}
			}
			activeTasks.remove(id);
			return true;
		}

		@Override
		public void onStart3(String id) {
			for (DownloadListener2 obj : listeners) {
				if (TextUtils.equals(obj.getKey(), id)) {
					obj.onStart(id);
				}
			}
		}

		@Override
		public void onError3(String id, Exception e) {
			for (DownloadListener2 obj : listeners) {
				if (TextUtils.equals(obj.getKey(), id)) {
					obj.onError(id, e);
					unregister(obj);
				}
			}
			activeTasks.remove(id);
		}

		@Override
		public String getUrl() {
			return taskKey;
		}
	}
}
