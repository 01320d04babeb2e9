/*
 * Configures Glide with larger memory caches and an OkHttp client that reports download progress.
 * Each image response body is wrapped in a counting source that calls the shared
 * ProgressDispatcher on every read. The dispatcher turns the request URL into its path, looks up a
 * listener registered through expect, thins updates by that listener's granularity and posts them
 * to the main thread. A finished download, or a call to forget, removes the path's listener and
 * its last bucket, so callers must call expect before the bytes arrive, keyed by the URL path.
 */
package com.teltano.loochadroid.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.picasso.DataCountInterceptor;
import com.teltano.loochadroid.picasso.ImageInterceptor;
import com.teltano.loochadroid.picasso.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * OkHttpProgressGlideModule
 * @see OkHttpUrlLoader
 * @see OkHttpStreamFetcher
 */
public class OkHttpProgressGlideModule implements GlideModule {
	/**
	 * Both limits are 1.2 times what MemorySizeCalculator suggests for this device, and the disk
	 * cache is placed under the app's external cache directory.
	 */
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		int memoryKb;   //内存缓存
		int diskKb;   //Bitmap池
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);

		memoryKb = calculator.getMemoryCacheSize();
		builder.setMemoryCache(new LruResourceCache((int) (1.2 * memoryKb)));
		diskKb = calculator.getBitmapPoolSize();
		builder.setBitmapPool(new LruBitmapPool((int) (1.2 * diskKb)));
		//修改外部缓存目录
		builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		glide.register(GlideUrl.class, InputStream.class,
				new OkHttpUrlLoader.Factory(createHttpClient()));
	}

	public static OkHttpClient createHttpClient() {
		// The pool has no core threads and at most six, and idle ones end after 60 seconds. The
		// SynchronousQueue holds no tasks, so each call needs a free or new thread.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 6, 60, TimeUnit.SECONDS, new SynchronousQueue(), Util.threadFactory("img_loading_thread", false));
		File cacheDir = Utils.createDefaultCacheDir(LoochaApplication.getInstance());
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
				.readTimeout(20000, TimeUnit.MILLISECONDS)
				.connectTimeout(15000, TimeUnit.MILLISECONDS)
				.writeTimeout(20000, TimeUnit.MILLISECONDS)
				.cache(new Cache(cacheDir, Utils.calculateDiskCacheSize(cacheDir)))
				.addInterceptor(new ImageInterceptor())
				.dispatcher(new Dispatcher(executor));
		// Stetho and the data counter are network interceptors, so they see each network exchange,
		// and they are added only in debug builds.
		if (LoochaApplication.IS_DEBUG) {
            builder.addNetworkInterceptor(new StethoInterceptor())
					.addNetworkInterceptor(new DataCountInterceptor());
        }
		// This is added after ImageInterceptor, so it wraps the body that the rest of the chain
		// returns.
		builder.addInterceptor(createProgressInterceptor(new ProgressDispatcher()));
		return builder.build();
	}

	private static Interceptor createProgressInterceptor(final ResponseProgressListener listener) {
		return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request request = chain.request();
				// Only the body is replaced and the status and headers pass through, so no bytes
				// are counted until something reads the new body.
				Response originalResponse = chain.proceed(request);
				return originalResponse.newBuilder()
						.body(new ProgressResponseBody(request.url(), originalResponse.body(), listener))
						.build();
			}
		};
	}

	public static void forget(final String path) {
		ProgressDispatcher.forget(path);
	}

	/**
	 * The key is the URL path only, without scheme, host or query, so it must match what
	 * URL.getPath returns for the request.
	 */
	public static void expect(final String path, final ProgressUpdateListener listener) {
		ProgressDispatcher.expect(path, listener);
	}

	private static class ProgressDispatcher implements ResponseProgressListener {
		/**
		 * Both maps are static, so every dispatcher instance shares them, and two hosts serving
		 * the same path share one listener.
		 */
		private static final Map<String, ProgressUpdateListener> listenersByPath = Collections.synchronizedMap(new HashMap<String, ProgressUpdateListener>());
		/**
		 * Holds the last granularity bucket sent for each path, so repeats can be skipped.
		 */
		private static final Map<String, Long> lastPercents = Collections.synchronizedMap(new HashMap<String, Long>());
		private final Handler handler;

		ProgressDispatcher() {
			// The handler is bound to the main looper, so listener callbacks always run on the UI
			// thread.
			handler = new Handler(Looper.getMainLooper());
		}

		static void forget(String path) {
			listenersByPath.remove(path);
			lastPercents.remove(path);
		}

		static void expect(String path, ProgressUpdateListener listener) {
			listenersByPath.put(path, listener);
		}

		@Override
		public void onProgress(HttpUrl httpUrl, long bytesRead, long contentLength) {
			String url = httpUrl.toString();
			try {
				// On a malformed URL the full string stays the key.
				url = new URL(url).getPath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			final ProgressUpdateListener listener = listenersByPath.get(url);
			if (listener == null) {
				return;
			}
			// Reaching the length removes the listener before dispatch, but the captured listener
			// still gets this final update. An unknown length of -1 makes the check true on the
			// first read, so only one update is sent.
			if (contentLength <= bytesRead) {
				forget(url);
			}
			if (needsDispatch(url, bytesRead, contentLength, listener.getGranularity())) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgress(bytesRead, contentLength);
					}
				});
			}
		}

		/**
		 * Always sends on zero granularity, a zero count or completion, and otherwise only when
		 * the bucket changes. With granularity 5 and a total of 200, 30 bytes is 15 percent,
		 * bucket 3. At 33 bytes it is 16.5 percent, still bucket 3, so nothing is posted. At 40
		 * bytes the bucket is 4 and the update is posted.
		 */
		private boolean needsDispatch(String url, long current, long total, float granularity) {
			if (granularity == 0 || current == 0 || total == current) {
				return true;
			}
			float percent = 100f * (float)current / total;
			long currentProgress = (long)(percent / granularity);
			Long lastProgress = lastPercents.get(url);
			if (lastProgress == null || currentProgress != lastProgress) {
				lastPercents.put(url, currentProgress);
				return true;
			}
			return false;
		}
	}

	private interface ResponseProgressListener {
		void onProgress(HttpUrl url, long bytesRead, long totalBytes);
	}

	private static class ProgressResponseBody extends ResponseBody {

		private final HttpUrl url;
		private final ResponseBody responseBody;
		private final ResponseProgressListener listener;
		/**
		 * Created on the first source() call and reused after that, so every read passes through
		 * one counting wrapper.
		 */
		private BufferedSource bufferedSource;

		ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ResponseProgressListener listener) {
			this.url = url;
			this.responseBody = responseBody;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() {
			if (bufferedSource == null) {
				bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
			}
			return bufferedSource;
		}

		private Source wrapSource(Source source) {
			return new ForwardingSource(source) {
				// Running total across all reads of this one body.
				long totalBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// read() returns the number of bytes read, or -1 if this source is exhausted.
					long fullLength = responseBody.contentLength();
					if (bytesRead == -1) {
						// At end of stream the total is set to the full length, so the dispatcher
						// sees completion even if fewer bytes were counted. With an unknown length
						// that value is -1.
						totalBytesRead = fullLength;
					} else {
						totalBytesRead += bytesRead;
					}
					// Called on the thread that reads the body, once per read, including the final
					// read that returns -1.
					listener.onProgress(url, totalBytesRead, fullLength);
					return bytesRead;
				}
			};
		}
	}

	/**
	 * 想要要接收加载进度的接口ProgressUpdateListener
	 */
	public interface ProgressUpdateListener {
		/**
		 * Runs on the main thread with the bytes read so far and the body length, which is -1 when
		 * unknown.
		 */
		void onProgress(long bytesRead, long expectedLength);
		/**
		 * A step of 0 sends an update on every read.
		 */
		float getGranularity(); // Percentage of granularity
	}
}
