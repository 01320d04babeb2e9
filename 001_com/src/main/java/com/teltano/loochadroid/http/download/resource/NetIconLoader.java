/*
 * Supplies drawables for resource files, first from a soft LRU cache, then from the folder
 * NetIconDownload fills. When a file is missing it starts a background sync and returns a default
 * icon. Only one sync runs at a time. Callers that arrive while it runs add their listener to the
 * shared PendingCallback, which calls each live listener when the sync ends. Also converts goods
 * tags in text between [:name] and [:name:src].
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.framework.WeakHolder;
import com.teltano.loochadroid.http.download.DownloadCallback;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.cache.SoftLruCache;
import com.teltano.loochadroid.utils.ThreadPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

public class NetIconLoader {
	/**
	 * Keyed by file name alone, so baseName plays no part in lookups; holds up to 1000 entries.
	 */
	private static DrawableLruCache drawableCache = new DrawableLruCache(1000);
	/**
	 * The callback and future of the current sync are read and replaced only under the class lock.
	 */
	private static PendingCallback listenerHolder;
	private static Future<?> pendingTask = null;
	private static final String tag = NetIconLoader.class.getSimpleName();

	public static Drawable loadDrawable(String baseName, String fileName) {
		return loadDrawableWithListener(baseName, fileName, null);
	}

	public static Drawable loadDrawableWithListener(String baseName, String fileName, DownloadListener2 listener) {
		if (fileName == null) return null;
		Drawable result = null;
		synchronized (NetIconLoader.class) {
			try {
				result = loadCachedDrawable(baseName, fileName);
				if (result == null) {
					// A new sync starts only if none has run or the last has finished; otherwise
					// the listener joins the running one. Once PendingCallback has fired its set
					// is null, so listeners added after that are dropped.
					if (pendingTask == null || pendingTask.isDone()) {
						listenerHolder = new PendingCallback(listener);
						pendingTask = ThreadPools.getInstance().submit(new NetIconDownload(LoochaApplication.getInstance(), listenerHolder));
					} else if (listenerHolder != null) {
						listenerHolder.addListener(listener);
					}
					result = LoochaApplication.getInstance().getResources().getDrawable(R.drawable.ic_props_item);//默认的道具drawable
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	static Drawable loadCachedDrawable(String baseName, String fileName) throws Exception {
		// An empty name counts as no icon, so the caller starts a sync and returns the default
		// drawable.
		if ("".equals(fileName)) return null;
		Drawable drawable = drawableCache.get(fileName);
		if (drawable == null) {
			File iconFile = new File(NetIconDownload.resolvePath(fileName));
			if (iconFile.exists()) {
				InputStream input = new java.io.FileInputStream(iconFile);
				drawable = decodeDrawable(input, baseName, null);
				input.close();
			}
			// decodeDrawable yields only a BitmapDrawable or null, so each decoded drawable passes
			// this test and is cached.
			if (drawable != null && !(drawable instanceof DrawableContainer)) {
				drawableCache.put(fileName, drawable);
			}
		}
		return drawable;
	}

	private static Drawable decodeDrawable(InputStream input, String baseName, BitmapFactory.Options options) {
		Resources res = LoochaApplication.getInstance().getResources();
		Rect outPadding = new Rect();
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		// The file is treated as drawn for hdpi (240 dpi) and scaled to the screen; e.g. on a 480
		// dpi screen a 48 px image decodes to 96 px.
		options.inTargetDensity = res.getDisplayMetrics().densityDpi;
		options.inDensity = DisplayMetrics.DENSITY_HIGH;
		Drawable drawable = null;
		if (input != null) {
			Bitmap bitmap = BitmapFactory.decodeStream(input, outPadding, options);
			if (bitmap != null) {
				drawable = new BitmapDrawable(res, bitmap);
			}
		}
		return drawable;
	}
	private static class DrawableLruCache extends SoftLruCache<String, Drawable> {
		public DrawableLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected void onEvict(Drawable oldvalue) {
			// Evicted bitmaps are not recycled, since a drawable may still be drawn after it leaves
			// the cache.
			super.onEvict(oldvalue);
		}
	}

	// 下载完成后通知所有等待的回调
	private static class PendingCallback implements DownloadCallback {
		/**
		 * Weak holders keep waiting callers collectable; the set becomes null once the callback
		 * fires.
		 */
		private Set<WeakHolder<DownloadListener2>> listeners = new HashSet<WeakHolder<DownloadListener2>>();
		public PendingCallback(DownloadListener2 listener){
			listeners.add(new WeakHolder<DownloadListener2>(listener));
		}

		synchronized void addListener(DownloadListener2 listener) {
			if (listeners != null) {
				listeners.add(new WeakHolder<DownloadListener2>(listener));
			}
		}

		@Override
		public void onDownloadComplete(String url, File file) {
			Set<WeakHolder<DownloadListener2>> snapshot;
			synchronized (this) {
				// Swapping the set out under the lock makes delivery happen once and lets the
				// listeners run without the lock held.
				snapshot = listeners;
				listeners = null;
			}
			if (snapshot == null) return;
			for (WeakHolder<DownloadListener2> listener:snapshot) {
				if (listener.get() != null)
					listener.get().onDownloadComplete(url,file);
			}
			snapshot.clear();
		}
	}

	// 解析转换[:xx]到[:xx:yyy]
	public static String expandGoodsTags(String text, Set<GoodsItem> goods) {
		// Blank text or an empty goods set returns the text unchanged, without stripping sources.
		if (!CommonTextUtils.isBlank(text) && goods != null && !goods.isEmpty()) {
			String result = stripGoodsSources(text);
			for (GoodsItem item : goods) {
				if (item == null || CommonTextUtils.isBlank(item.name) || CommonTextUtils.isBlank(item.src)) continue;
				String tag = "[:" + item.name;
				// E.g. item gift with src a.png turns "[:gift] hi" into "[:gift:a.png] hi";
				// stripping first stops a tag that already has a source from getting a second one.
				result = result.replace(tag + "]", tag + ":" + item.src + "]");
			}
			return result;
		}
		return text;
	}

	// 去掉[:xx:yyy]中的来源yyy，转为[:xx]
	public static String stripGoodsSources(String text) {
		// Null or empty text yields "".
		if (TextUtils.isEmpty(text)) return "";
		// Matches [:name:source] where neither part contains ':', ']', '|' or '^', e.g.
		// "[:gift:a.png]" becomes "[:gift]".
		return text.replaceAll("\\[:([^:|^\\]]+):([^\\]|^:]+)\\]", "[:$1]");
	}
}
