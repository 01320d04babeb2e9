/*
 * Loads one value per url through a small LRU memory cache, downloading and decoding it on a miss
 * and giving the result to a DownloadListener3 on the main thread. load checks the cache first. A
 * hit is answered at once on the calling thread. A miss starts a FileDownloadCallback, whose
 * onComplete or onStream decodes the file or stream, caches the value and posts a Deliver task to
 * the main-looper handler. Subclasses supply the cache size, the decoding and the eviction hook.
 */
package com.teltano.loochadroid.http.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AsyncResourceLoader<T> {
	/**
	 * Shared by load and every FileDownloadCallback, which may run on different threads, so its
	 * methods lock on the cache.
	 */
	MemoryCache memoryCache = new MemoryCache();

	/**
	 * Bound to the main looper, so every posted Deliver task calls the listener on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	protected abstract int getMaxSize();

	protected abstract T decodeFile(File file) throws Throwable;

	protected T decodeStream(InputStream in) throws Exception {
		return null;
	}

	protected void onEvicted(T value) {

	}

	public void load(String url, DownloadListener3<T> callback) {
		// An empty url is answered with a null value right away, without onStart3 or any download.
		if (TextUtils.isEmpty(url)) {
			callback.onLoaded(url, null);
			return;
		}
		callback.onStart3(url);
		T value = memoryCache.get(url);
		// When T is File, a cached file that has since been deleted is treated as a miss and its
		// entry is cleared, so it is fetched again.
		if (value instanceof File) {
			File f = (File) value;
			if (!f.exists()) {
				memoryCache.put(url, null);
				value = null;
			}
		}
		if (value == null) {
			new FileDownloadCallback(callback, url).start();
		} else {
			if (callback.onLoaded(url, value)) {

			}
		}
	}

	public void cancel(DownloadListener3<T> callback) {
		memoryCache.cancel(callback);
	}

	private class DeliverProgressTask implements Runnable {
		private DownloadListener3<T> callback;
		private String url;
		private int progress;

		public DeliverProgressTask(DownloadListener3<T> callback, String url, int progress) {
			this.callback = callback;
			this.url = url;
			this.progress = progress;
		}

		@Override
		public void run() {
			callback.onProgress(url, progress);
		}
	}

	private class DeliverErrorTask implements Runnable {
		private DownloadListener3<T> callback;
		private String url;
		private Exception e;

		public DeliverErrorTask(DownloadListener3<T> callback, String url, Exception e) {
			this.callback = callback;
			this.url = url;
			this.e = e;
		}

		@Override
		public void run() {
			try {
				callback.onError3(url, e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private class DeliverLoadedTask implements Runnable {
		private DownloadListener3<T> callback;
		private String url;
		private T value;

		public DeliverLoadedTask(DownloadListener3<T> callback, String url, T value) {
			this.callback = callback;
			this.url = url;
			this.value = value;
		}

		@Override
		public void run() {
			if (callback.onLoaded(url, value)) {

			}
		}
	}

	private class MemoryCache {
		private class LruMap extends LinkedHashMap<String, T> {

			private static final long serialVersionUID = -5799711774094074561L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
				// LinkedHashMap calls this after each put; with a max of 2, adding a third key
				// drops the entry read or written longest ago and passes its non-null value to
				// onEvicted.
				if (size() > getMaxSize()) {
					if (eldest.getValue() != null) {
						onEvicted(eldest.getValue());
					}
					return true;
				}
				return false;
			}

		}

		private LruMap map = new LruMap();

		public void put(String key, T value) {
			synchronized (this) {
				T t = map.get(key);
				// Replacing a value with a different object evicts the old one; putting the same
				// object again does not.
				if (t != null && t != value) {
					onEvicted(t);
				}
				map.put(key, value);
			}
		}

		public T get(String key) {
			synchronized (this) {
				T t = map.get(key);
				// Removing and re-adding moves the key to the newest end of the insertion-ordered
				// map, so the eldest entry is the least recently used.
				if (t != null) {
					map.remove(key);
					map.put(key, t);
				}
				return t;
			}
		}

		public void cancel(DownloadListener3<T> callback) {
		}
	}

	private class FileDownloadCallback implements StreamListener {

		/**
		 * Held weakly so a pending download does not keep the listener alive; if it has been
		 * collected, the result is dropped.
		 */
		private WeakReference<DownloadListener3<T>> callbackRef;
		private String url;

		public FileDownloadCallback(DownloadListener3<T> callback, String url) {
			callbackRef = new WeakReference<DownloadListener3<T>>(callback);
			this.url = url;
		}

		public void start() {
			DownloadManager.getInstance().download(url, this);
		}

		@Override
		public void onComplete(String url, File file) {
			DownloadListener3<T> callback = callbackRef.get();
			if (callback != null) {
				try {
					// Skips delivery when the listener has since switched to another url.
					if (url.equals(callback.getUrl())) {
						// Another request for the same url may already have filled the cache, in
						// which case decoding is skipped.
						T value = memoryCache.get(url);
						if (value == null) {
							value = decodeFile(file);
							memoryCache.put(url, value);
						}
						if (value != null) {
							handler.post(new DeliverLoadedTask(callback, url, value));
						} else {
							handler.post(new DeliverErrorTask(callback, url, new Exception()));
						}
					}
				} catch (Throwable e) {
					handler.post(new DeliverErrorTask(callback, url, new Exception(e)));
				}
			}

		}

		@Override
		public void onError(String url, Exception e) {
			DownloadListener3<T> callback = callbackRef.get();
			if (callback != null) {
				if (url.equals(callback.getUrl())) {
					handler.post(new DeliverErrorTask(callback, url, e));
				}
			}
		}

		@Override
		public void onProgress(String url, int progress) {
			DownloadListener3<T> callback = callbackRef.get();
			if (callback != null) {
				if (url.equals(callback.getUrl())) {
					handler.post(new DeliverProgressTask(callback, url, progress));
				}
			}
		}

		@Override
		public void onStream(InputStream in) {
			DownloadListener3<T> callback = callbackRef.get();
			try {
				if (callback != null && url.equals(callback.getUrl())) {
					T value = memoryCache.get(url);
					if (value == null) {
						// With the default decodeStream this gives null, so a stream is reported
						// as an error unless a subclass overrides it.
						value = decodeStream(in);
						memoryCache.put(url, value);
					}
					if (value != null) {
						handler.post(new DeliverLoadedTask(callback, url, value));
					} else {
						handler.post(new DeliverErrorTask(callback, url, new Exception()));
					}
				}
			} catch (Throwable e) {
				handler.post(new DeliverErrorTask(callback, url, new Exception(e)));
			}

		}
	}
}
