/*
 * Maps content and file URIs to filesystem paths, opens the in-app image or music pickers, and
 * asks the media scanner to index a file. Most image entry points choose between PhotoEditLauncher
 * and the ActImageSelect activity by LoochaCookie.isTuSdkPackage(). The shorter overloads only
 * fill in defaults (snapChat false, isCircle false) before delegating to the longer forms. Results
 * come back to the caller's activity under the given request code.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.media.ActImageSelect;
import com.teltano.loochadroid.media.ActMusicSelect;

public class MediaPicker {
	
	/**
	 * Returns null for a null URI or any scheme other than content and file.
	 */
	public static String getPathFromUri(Uri fileUri) {
		String imagePath = null;
		if (fileUri != null) {
			String scheme = fileUri.getScheme();
			if ("content".equals(scheme)) {
				Cursor cursor = null;
				try {
					cursor = LoochaApplication.getInstance().getContentResolver().query(fileUri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						// A missing DATA column gives -1 and leaves the path null, which sends it
						// to the fallback below.
						int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (column_index != -1) {
							imagePath = cursor.getString(column_index);
						}
					}
					
				} catch (Exception e) {
					// Query failures show the unknown-error toast and also fall through to the
					// fallback.
					ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.unknown_error), Toast.LENGTH_SHORT, 1);
					e.printStackTrace();
				} finally {
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				// 查不到路径时，用URI路径拼出SD卡上的路径
				if (imagePath == null) {
					String data = fileUri.getEncodedPath();
					// Drops the first path segment, e.g. "/root/DCIM/a%20b.jpg" becomes
					// "DCIM/a%20b.jpg", then "DCIM/a b.jpg" after decoding, giving SD_CARD_PATH +
					// "/DCIM/a b.jpg".
					data = data.substring(data.indexOf('/', 1) + 1);
					data = Uri.decode(data);
					imagePath = FileUtils.SD_CARD_PATH + "/" + data;
				}
			} else if ("file".equals(scheme)) {
				imagePath = fileUri.getPath();
			}
		}
		return imagePath;
	}
	
	/**
	 * 打开图片选择界面
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void openImageSelect(Activity activity,int requestCode){
		// Always uses ActImageSelect, whatever the package flag, limited to one image.
		Intent intent = new Intent(activity,ActImageSelect.class);
		intent.putExtra("select_gallery_type", 1);
		intent.putExtra("select_limit", 1);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openImageSelectWithoutSnap(Activity activity, int requestCode) {
		openImageSelectSnap(activity, false, requestCode);
	}
	
	public static void openImageSelectSnap(Activity activity, boolean snapChat, int requestCode) {
		openImageSelectSnapOptions(activity, snapChat, requestCode, false);
	}
	
	/**
	 * 选择图片，使用裁剪功能
	 * @param activity
	 * @param requestCode
	 */
	public static void openImageSelectSnapOptions(Activity activity, boolean snapChat, int requestCode, boolean isCircle) {
		if (LoochaCookie.isTuSdkPackage()) {
			PhotoEditLauncher.startEditor(activity, requestCode, snapChat, isCircle);
		} else {
			Intent intent = new Intent(activity, ActImageSelect.class);
			// The activity path passes only the snap flag; isCircle reaches the editor path alone.
			intent.putExtra("_photo_snap_chat", snapChat);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 选择图片，使用裁剪图片功能
	 * @param activity
	 * @param requestCode
	 * @param path
	 */
	public static void openCropImageSelect(Activity activity, int x, int y, String path, int requestCode) {
		if(LoochaCookie.isTuSdkPackage()){
			// The editor path gets the source file; the activity path gets only the aspect extras.
			PhotoEditLauncher.startEditorForFile(activity, x, y, path, requestCode, false);
		}else {
			Intent intent = new Intent(activity, ActImageSelect.class);
			intent.putExtra("image_aspect_x", x);
			intent.putExtra("image_aspect_y", y);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 选择图片，使用裁剪功能
	 * @param activity
	 * @param requestCode
	 */
	public static void openImageSelectAlt(Activity activity,
				boolean snapChat, int requestCode, boolean isCircle) {
		if(LoochaCookie.isTuSdkPackage()){
			// Same as openImageSelectSnapOptions, except that the editor path starts its
			// multi-select entry.
			PhotoEditLauncher.startEditorMulti(activity, requestCode, snapChat, isCircle);
		}else {
			Intent intent = new Intent(activity, ActImageSelect.class);
			intent.putExtra("_photo_snap_chat", snapChat);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 选择图片，使用裁剪功能
	 * @param activity
	 * @param requestCode
	 */
	public static void openImageSelectLimited(Activity activity,
				int maxSelect, boolean snapChat, int requestCode, boolean isCircle) {
		if(LoochaCookie.isTuSdkPackage()){
			// Both paths carry maxSelect, the editor as an argument and the activity as
			// select_limit.
			PhotoEditLauncher.startEditorWithLimit(activity, maxSelect, requestCode, snapChat, isCircle);
		}else {
			Intent intent = new Intent(activity, ActImageSelect.class);
			intent.putExtra("_photo_snap_chat", snapChat);
			intent.putExtra("select_limit", maxSelect);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void openImageSelectAspect(Activity activity,int maxSelect, int x, int y, int requestCode) {
		 openImageSelectAspectLimited(activity, maxSelect, false, x, y, requestCode);
	}
	
	public static void openImageSelectAspectLimited(Activity activity,int maxSelect, boolean snapChat, int x, int y, int requestCode) {
		openImageSelectAspectLimitedOptions(activity, maxSelect, snapChat, x, y, requestCode, false);
	}
	
	/**
	 * 
	 * @param activity
	 * @param maxSelect 选择的图片数量
	 * @param snapChat
	 * @param x 裁剪的宽
	 * @param y 裁剪的高
	 * @param requestCode
	 */
	public static void openImageSelectAspectLimitedOptions(Activity activity,
				int maxSelect, boolean snapChat, int x, int y, int requestCode, boolean isCircle) {
		if(LoochaCookie.isTuSdkPackage()){
			// x and y set the crop aspect; the activity path receives them as image_aspect_x and
			// image_aspect_y alongside select_limit.
			PhotoEditLauncher.startEditorWithCrop(activity, maxSelect, x, y, requestCode, snapChat, isCircle);
		}else {
			Intent intent = new Intent(activity, ActImageSelect.class);
			intent.putExtra("_photo_snap_chat", snapChat);
			intent.putExtra("select_limit", maxSelect);
			intent.putExtra("image_aspect_x", x);
			intent.putExtra("image_aspect_y", y);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void openMusicSelect(Activity activity, int reqCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("_select_media", 2);
		// Starts ActMusicSelect with a select limit of 1.
		Intent intent = new Intent(activity, ActMusicSelect.class);
		intent.putExtra("select_limit", 1);
		activity.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * 通知系统扫描媒体文件
	 */
	public static void scanMediaFile(final String path) {
		try {
			// Scans one path with no MIME type or callback; any exception is only printed.
			MediaScannerConnection.scanFile(LoochaApplication.getInstance(),new String[]{path}, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
