/*
 * Builds CacheFile lists from a single SyncFile, from message contents or from a SyncFile list,
 * and passes them to startGallery, which opens ActPhotoGallery through an Intent. startGallery
 * instead plays a video directly when the list holds one file of type 5, and adds the source
 * view's screen position and size when a view is given.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.ActPhotoGallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryLauncher {

	public static void openSyncFile(Context context, SyncFile syncFile, boolean needWaterMark, View view) {
		if (syncFile == null) {
			return;
		}
		ArrayList<CacheFile> cacheFileList = new ArrayList<CacheFile>();
		cacheFileList.add(new CacheFile(syncFile.local_uri, syncFile));
		// A single file always opens at index 0, and the caller decides on the watermark, whereas
		// the other two openers pass true.
		startGallery(context, view, cacheFileList, null, 0, 0, needWaterMark);
	}

	public static void openContents(Context context, MContents contents, int position, View view) {
		if (contents == null || contents.contentList == null || contents.contentList.isEmpty()) {
			return;
		}
		ArrayList<CacheFile> cacheFileList = new ArrayList<CacheFile>();
		for (MContent item : contents.contentList) {
			// Only content type 7 with a SyncFile of type 3 or 5, and content type 34, reach the
			// gallery; every other item is skipped, and a type 34 item becomes a local cache file
			// of type 3 built from getMessage().
			int type = ConvertUtil.stringToInt(item.getType());
			if (7 == type) {
				SyncFile file = (SyncFile) item.getBase();
				if (file != null) {
					int syncType = ConvertUtil.stringToInt(file.type);
					if (3 == syncType || 5 == syncType) {
						cacheFileList.add(new CacheFile(file.local_uri, file));
					}
				}
			} else if (34 == type) {
				cacheFileList.add(CacheFile.createLocalCacheFile(item.getMessage(), 3, null));
			}
		}
		startGallery(context, view, cacheFileList, null, position, 0, true);
	}

	public static void openSyncFileList(List<SyncFile> syncFileList, Context context, int position, View view) {
		ArrayList<CacheFile> cacheFileList = new ArrayList<CacheFile>();
		for (SyncFile syncFile : syncFileList) {
			CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
			// Each CacheFile gets its own hashCode as databaseId; a null syncFileList throws
			// NullPointerException in the loop.
			cacheFile.databaseId = cacheFile.hashCode();
			cacheFileList.add(cacheFile);
		}
		startGallery(context, view, cacheFileList, null, position, 0, true);
	}

	public static void startGallery(Context context, View view, ArrayList<CacheFile> cacheFileList, ArrayList<String> photoUrls, int pic_index, int itemMargin,
			boolean needWaterMark) {

		Intent intent = new Intent(context, ActPhotoGallery.class);

		if (cacheFileList != null && !cacheFileList.isEmpty()) {
			// A lone file of type 5 goes to playVideo with its sub-URI as the thumb, and the
			// gallery Intent is never started.
			if (1 == cacheFileList.size() && 5 == cacheFileList.get(0).getType()) {
				// start video
				CacheFile cacheFile = cacheFileList.get(0);
				playVideo(context, Uri.parse(cacheFile.getUri()), cacheFile.getSubUri(), true);
				return;
			}
			intent.putExtra("cacheFileList", cacheFileList);
		}
		if (null != photoUrls && !photoUrls.isEmpty()) {
			intent.putExtra("photoUrlList", photoUrls);
		}

		if (view != null) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			intent.putExtra("scaleStartX", location[0]);
			intent.putExtra("scaleStartY", location[1] + LoochaCookie.getPenalty());
			intent.putExtra("scaleStartViewWidth", view.getWidth());
			intent.putExtra("scaleStartViewHeight", view.getHeight());
		}
		// pic_index and itemMargin are only sent when positive, so a value of 0 sends no extra at
		// all.
		if (pic_index > 0) {
			intent.putExtra("pic_index", pic_index);
		}
		if (itemMargin > 0) {
			intent.putExtra("itemMargin", itemMargin);
		}
		intent.putExtra("need_water_mark", needWaterMark);
		// A non-Activity context such as the application needs FLAG_ACTIVITY_NEW_TASK before it
		// can start an activity.
		if (context instanceof LoochaApplication) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 播放视频
	 * 
	 * @param context
	 * @param uri
	 * @param thumb
	 * @param do_validate
	 */
	public static void playVideo(Context context, Uri uri, String thumb, boolean do_validate) {
		// The player activity class comes from AppDelegate, and the thumb extra is only added when
		// thumb is non-empty.
		Intent intent = new Intent(context, AppDelegate.getInstance().getPlayerActivity());
		if (context instanceof LoochaApplication) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setDataAndType(uri, "video/*");
		if (!TextUtils.isEmpty(thumb)) {
			intent.putExtra("thumb", thumb);
		}
		context.startActivity(intent);
	}
}
