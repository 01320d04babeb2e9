/*
 * Captures a photo with the camera or picks one from the gallery, shows it for confirmation,
 * optionally hands it to FeatherActivity for editing, and returns the chosen image to the caller
 * with an isPK extra. onCreate launches the capture once, using the path, request code and crop
 * settings from the intent. onActivityResult stores the returned intent in pendingIntent and shows
 * the image through showImage, except for the editor's code 37, which goes straight to
 * saveResultAndFinish. The edit button opens ImageActionDialog, whose dismissRunnable starts the
 * editor; the save button returns pendingIntent. Settings and the output file survive a saved
 * instance state, and a LocalService stays bound from onCreate to onDestroy.
 */
package com.teltano.loochadroid.college.ui;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoadableGalleryImageView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.ImageActionDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.CameraUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * @Description: 图片预览，拍照或相册选择图片返回后显示的界面,支持裁图处理
 */
public class ActImageFilter extends ActLoochaBase implements View.OnClickListener {
	/**
	 * The same key names serve both as intent extras read by readIntent and as saved-state keys,
	 * so a caller must put its extras under these exact strings.
	 */
	private static String keyIsAccident = "isAccident";
	private static String keyFilePath = "filePath";
	private static String keyRequestCode = "requestCode";
	private static String keyAspectX = "aspectX";
	private static String keyAspectY = "aspectY";
	private static String keyOutputX = "outputX";
	private static String keyOutputY = "outputY";
	private static String keyIsPk = "isPK";
	private static String keyCropFile = "mCropFile";
	private static String keyEnableEdit = "enableEdit";
	// 请求拍照类型
	private int requestType = -1004;
	private int aspectX = 0;
	private int aspectY = 0;
	private int outputX = 0;
	private int outputY = 0;
	private boolean enableEdit = true;// 是否支持图片编辑功能

	private LoadableGalleryImageView imageView;
	private View footbar;
	private View goBackView;
	private View saveView;
	private View editView;
	private boolean enabled = true;
	/**
	 * The intent from the latest result, kept for the save and edit actions. It may be null, in
	 * which case saveResultAndFinish and startFeatherEditor fall back to cameraFile.
	 */
	private Intent pendingIntent = null;
	/**
	 * Stays -1003 until the first result arrives; handleCaptureResult compares it with 41 to
	 * choose the editor title.
	 */
	private int resultRequestCode = -1003;
	private File finalFile = null;// 处理过后的图片
	private File cameraFile = null;// 从图库、拍照上传时原始图片
	private File savedCropFile = null;// 如果图片被杀，恢复时的裁剪图
	private String filePath;// 请求照片路径
	private boolean isPk = false;

	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding happens before the layout is set and is undone in onDestroy.
		bindLocalService();
		setContentView(getLayoutId());
		initViews();
		Intent intent = getIntent();
		// Only a fresh start launches the camera or gallery. After a restore, the pending result
		// arrives in onActivityResult and is shown from the restored files instead of launching
		// again.
		if (null == savedInstanceState) {
			readIntent(intent);
			int photoRequestType = intent.getIntExtra("photoRequestType", 0);
			// A photoRequestType of 0, which is also the default when the extra is absent, opens
			// the camera; any other value opens the gallery.
			if (photoRequestType == 0)
				startCameraCapture(requestType);
			else
				startGalleryPick(requestType);
		} else {
			restoreState(savedInstanceState);
		}

		// Runs after both branches, so enableEdit has already been read from the intent or from
		// the saved state.
		updateEditVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(keyIsAccident, 1);
		outState.putString(keyFilePath, filePath);
		outState.putInt(keyRequestCode, requestType);
		outState.putInt(keyAspectX, aspectX);
		outState.putInt(keyAspectY, aspectY);
		outState.putInt(keyOutputX, outputX);
		outState.putInt(keyOutputY, outputY);
		outState.putBoolean(keyIsPk, isPk);
		outState.putBoolean(keyEnableEdit, enableEdit);
		// The camera or pick output is saved under the crop key, so after a restore it comes back
		// as cameraFile and as savedCropFile, the fallback of showImage and saveResultAndFinish.
		if (cameraFile != null)
			outState.putSerializable(keyCropFile, cameraFile);
		super.onSaveInstanceState(outState);
	}

	private void restoreState(Bundle inState) {
		// Defaults mirror readIntent. cameraFile is also rebuilt from the saved file, so showImage
		// and startFeatherEditor can still use it.
		filePath = inState.getString(keyFilePath);
		requestType = inState.getInt(keyRequestCode, 0);
		Object object = inState.getSerializable(keyCropFile);
		if (object instanceof File) {
			savedCropFile = (File) object;
			cameraFile = savedCropFile;
		}
		aspectX = inState.getInt(keyAspectX, 0);
		aspectY = inState.getInt(keyAspectY, 0);
		outputX = inState.getInt(keyOutputX, 0);
		outputY = inState.getInt(keyOutputY, 0);
		isPk = inState.getBoolean(keyIsPk, false);
		enableEdit = inState.getBoolean(keyEnableEdit, true);
	}

	private void readIntent(Intent intent) {
		filePath = intent.getStringExtra(keyFilePath);
		requestType = intent.getIntExtra(keyRequestCode, 0);
		aspectX = intent.getIntExtra(keyAspectX, 0);
		aspectY = intent.getIntExtra(keyAspectY, 0);
		outputX = intent.getIntExtra(keyOutputX, 0);
		outputY = intent.getIntExtra(keyOutputY, 0);
		isPk = intent.getBooleanExtra(keyIsPk, false);
		enableEdit = intent.getBooleanExtra(keyEnableEdit, true);
	}

	/**
	 * 开启摄像机 拍摄照片
	 */
	private void startCameraCapture(int cameraRequestCode) {
		Intent jumpintent = null;
		// The output file and the ratio come from addCropExtras; if no camera app exists, the
		// activity finishes.
		jumpintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/** 画质一般 */
		jumpintent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		try {
			startActivityForResult(addCropExtras(jumpintent), cameraRequestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 给图片设置需要裁剪的参数
	 * @param jumpintent
	 * @return
	 */
	private Intent addCropExtras(Intent jumpintent) {
		/* 设置宽高比例 */
		jumpintent.putExtra("aspectX", 1);
		// The ratio here is always 1:1, independent of the aspectX and aspectY fields that
		// buildPickIntent uses.
		jumpintent.putExtra("aspectY", 1);
		// cameraFile is set before launching, so showImage finds the photo at filePath after the
		// camera returns. filePath must be non-null, or the File constructor throws.
		cameraFile = new File(filePath);
		jumpintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		return jumpintent;
	}

	/**
	 * 开启图库，选择照片
	 */
	private void startGalleryPick(int cameraRequestCode) {
		try {
			startActivityForResult(buildPickIntent(), cameraRequestCode);
		} catch (ActivityNotFoundException e) {
			// Unlike the camera branch, a missing gallery app only shows a toast and leaves the
			// activity open.
			Toast.makeText(AppContext.getInstance(), R.string.galleryPickerNotFound, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 构造ACTION_GET_CONTENT
	 * @return
	 */
	private Intent buildPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		// EXTRA_OUTPUT asks the picker to write to filePath. If it does not, cameraFile will not
		// exist, and showImage uses the returned URI instead.
		cameraFile = new File(filePath);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		// Crop is requested when either ratio value is nonzero or both output sizes are positive.
		// For example, aspectX 3 with aspectY 0 sends crop with 3:0, while outputX 200 with
		// outputY 0 sends no output size.
		if ((0 != aspectY) || (0 != aspectX)) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		if ((outputX > 0) && (outputY > 0)) {
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		return intent;
	}

	private void showImage(Intent intent) {
		Logger.debug("LOG_TAG", "showImageView()-->mCamraCropPhoto|" + cameraFile);
		// Sources are tried in order: the file at filePath, then the result URI, then the saved
		// file; with none of them, the activity finishes. File-based images are compressed and
		// media-scanned before display.
		if ((null != cameraFile) && cameraFile.exists()) {
			compressAndScan(cameraFile);
			imageView.loadImage(cameraFile.getPath(), null);
		} else if ((null != intent) && (intent.getData() != null)) {
			// 相册里的文件方向不对时，生成一个旋转后的新文件来显示
			String realPath = CameraUtils.getPathFromUri(intent.getData());
			// An empty path finishes the activity, as there is no image to show.
			if (StringUtils.isEmpty(realPath)) {
				finish();
				return;
			}
			try {
				ExifInterface exifInterface = new ExifInterface(realPath);
				// The default of -1 covers a missing tag and, like any unrotated value, shows the
				// file unchanged; only the three rotated values make a copy.
				int degrees = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				if (degrees == ExifInterface.ORIENTATION_ROTATE_90 || degrees == ExifInterface.ORIENTATION_ROTATE_180 || degrees == ExifInterface.ORIENTATION_ROTATE_270) {
					// The rotated copy gets a timestamped name in photoDir and is kept in
					// finalFile, which saveResultAndFinish then returns instead of the picked URI.
					finalFile = new File(LoochaCookie.photoDir, "camera_" + new Date().getTime() + ".jpg");
					CameraUtils.rotateImage(new File(realPath), finalFile);
					imageView.loadImage(finalFile.getPath(), null);
				} else {
					imageView.loadImage(realPath, null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
		} else if ((null != savedCropFile) && savedCropFile.exists()) {
			// 当被杀后恢复数据，裁剪图被丢失，定义第二个裁剪图，显示被杀前最后一次的裁剪结果
			compressAndScan(savedCropFile);
			imageView.loadImage(savedCropFile.getPath(), null);
		} else {
			finish();// 图片没有，直接退出
		}
	}

	protected int getLayoutId() {
		return R.layout.layout_image_confirm;
	}

	private void initViews() {
		footbar = findViewById(R.id.id_image_footbar);
		goBackView = findViewById(R.id.id_go_back);
		editView = findViewById(R.id.ic_img_edit);
		saveView = findViewById(R.id.ic_img_save);
		imageView = (LoadableGalleryImageView) findViewById(R.id.image);
		setClickListeners(goBackView, saveView, imageView, editView);
	}

	private void updateEditVisibility() {
		// Only hides the button, when the SDK is 7 or lower or enableEdit is false; nothing here
		// shows it again.
		if (Build.VERSION.SDK_INT <= 7 || (!enableEdit)) {
			editView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null entries are skipped, so a layout lacking one of these ids still gets listeners on the
	 * rest.
	 */
	void setClickListeners(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_go_back) {
			finish();
		} else if (id == R.id.ic_img_edit) {
			// The dialog receives dismissRunnable, which starts the editor when the dialog runs
			// it.
			new ImageActionDialog(this, ImageActionDialog.ActionType.IMAGE_FILTER, dismissRunnable).show();
		} else if (id == R.id.ic_img_save) {
			saveResultAndFinish(pendingIntent);
		} else {
			// Any other registered view, here the image, toggles the footbar.
			if (footbar.getVisibility() != View.VISIBLE) {
				footbar.setVisibility(View.VISIBLE);
			} else {
				footbar.setVisibility(View.GONE);
			}
		}
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			// getLoadingDialog creates the dialog on first use, so this call never sees a null
			// field.
			getLoadingDialog().dismiss();
			handleCaptureResult();
		}
	};

	private void handleCaptureResult() {
		// Request code 41 passes 4096 as the title to the editor. Every other code, including the
		// -1003 held before any result, uses the call without a title.
		if (resultRequestCode == 41) {
			startFeatherEditor(pendingIntent, 4096);
		} else {
			editImage(pendingIntent);
		}
	}

	/**
	 * @Description: 图片保存处理并返回结果
	 */
	private void saveResultAndFinish(Intent data) {
		// With a URI, this returns finalFile if set, else the data intent itself; if the URI
		// resolves to no existing file, it falls back to savedCropFile. Without a URI, it returns
		// cameraFile, then savedCropFile. When nothing matches, no result is set and the activity
		// stays open.
		if ((data != null) && (data.getData() != null)) {
			String filePath = CameraUtils.getPathFromUri(data.getData());
			if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
				// finalFile is set only by the rotation branch and cleared when the editor returns,
				// so otherwise the given data is returned.
				if (null != finalFile && !StringUtils.isEmpty(finalFile.getPath())) {
					Intent inent = new Intent();
					inent.setData(Uri.fromFile(finalFile));
					inent.putExtra("isPK", isPk);
					setResult(RESULT_OK, inent);
					finish();
				} else {
					data.putExtra("isPK", isPk);
					setResult(RESULT_OK, data);
					finish();
				}
			} else {
				if (null != savedCropFile && savedCropFile.exists()) {
					Intent inent = new Intent();
					inent.setData(Uri.fromFile(savedCropFile));
					inent.putExtra("isPK", isPk);
					setResult(RESULT_OK, inent);
					finish();
				} else {
					// Logged only; no result is set and the activity stays open.
					Logger.error("ActImageFilter", "camera photo error!");
				}
			}
		} else {
			if (null != cameraFile && cameraFile.exists()) {
				Intent inent = new Intent();
				inent.setData(Uri.fromFile(cameraFile));
				inent.putExtra("isPK", isPk);
				setResult(RESULT_OK, inent);
				finish();
			} else if (null != savedCropFile && savedCropFile.exists()) {
				Intent inent = new Intent();
				inent.setData(Uri.fromFile(savedCropFile));
				inent.putExtra("isPK", isPk);
				setResult(RESULT_OK, inent);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stored before checking resultCode, so later save or edit actions use the latest intent.
		// Any result other than RESULT_OK finishes without setting a result, including a cancelled
		// edit.
		pendingIntent = data;
		resultRequestCode = requestCode;
		if (resultCode == RESULT_OK) {
			// Every code except 37 shows the image the same way; the listed cases and the default
			// behave alike.
			switch (requestCode) {
			case 1:
				showImage(data);
				break;
			case 2:
				showImage(data);
				break;
			case 5:
				showImage(data);
				break;
			case 6:
				showImage(data);
				break;
			case 30:
				showImage(data);
				break;
			case 31:
				showImage(data);
				break;
			case 32:
				showImage(data);
				break;
			case 37:
				// FeatherActivity 编辑返回
				// The editor's output replaces the rotated copy.
				finalFile = null;
				saveResultAndFinish(data);
				break;
			case 38:
				showImage(data);
				break;
			case 39:
				showImage(data);
				break;
			case 41:
				showImage(data);
				break;
			default:
				showImage(data);
				break;
			}
		} else
			finish();
	}

	private void startFeatherEditor(Intent data, int title) {
		// The editor input prefers the file at filePath and falls back to the result URI. filePath
		// is passed through putOutputPath in both branches, and a negative title selects the
		// overload without one.
		if ((null != cameraFile) && cameraFile.exists()) {
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(cameraFile));
			intent.setClass(this, FeatherActivity.class);
			if (title < 0) {
				FeatherActivity.putOutputPath(filePath, intent);
			} else {
				FeatherActivity.putOutputPath(filePath, intent, title);
			}
			// Request code 37 sends the edited result straight to saveResultAndFinish instead of
			// showing it.
			startActivityForResult(intent, 37);
		} else if ((data != null) && (data.getData() != null)) {
			Intent intent = new Intent();
			intent.setData(data.getData());
			intent.setClass(this, FeatherActivity.class);
			if (title < 0) {
				FeatherActivity.putOutputPath(filePath, intent);
			} else {
				FeatherActivity.putOutputPath(filePath, intent, title);
			}
			startActivityForResult(intent, 37);
		} else {
			// With no input, the activity finishes without setting a result.
			Logger.error("ActImageFilter", "camera photo error!");
			finish();
		}
	}

	/** 调用第三方图片编辑工具 */
	private void editImage(Intent data) {
		startFeatherEditor(data, -1);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindLocalService();
	}

	/**
	 * 压缩图片并通知媒体库扫描
	 * @param file
	 */
	private void compressAndScan(File file) {
		// The file is rewritten in place. A decoded bitmap is compressed back into it with 1024
		// passed and then recycled, while an undecodable file goes through compressFile instead.
		// An IOException is only printed, and the media scan still runs.
		if ((null != file) && file.exists()) {
			// 添加压缩
			try {
				Bitmap bitmap = BitmapUtils.decodeFile(file);
				if (bitmap != null) {
					FileUtils.compressToFile(bitmap, file, 1024);
					bitmap.recycle();
				} else {
					FileUtils.compressFile(file, 1024);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 扫描媒体文件
			FileUtils.fileScan(this, file.getAbsolutePath());
		} else {
			Logger.error("ActImageFilter", "camera photo error!");
		}
	}

	/**
	 * A service whose lifecycle methods do nothing beyond logging. With BIND_AUTO_CREATE it exists
	 * while the activity is bound, and onStartCommand returns START_STICKY for when it is started
	 * explicitly.
	 */
	public static class LocalService extends Service {
		// Binder given to clients
		private final IBinder binder = new LocalBinder();

		// Clients use this class to retrieve the LocalService instance
		public class LocalBinder extends Binder {
			/**
			 * Returns the enclosing service instance, which a client can use only from the same
			 * process.
			 */
			LocalService getService() {
				// Return this instance of LocalService so clients can call
				// public methods
				return LocalService.this;
			}
		}

		@Override
		public void onCreate() {
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Logger.info("LocalService", "Received start id " + startId + ": " + intent);
			return START_STICKY;
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public IBinder onBind(Intent intent) {
			return binder;
		}
	}

	private LocalService service;
	private boolean bound = false;

	void bindLocalService() {
		// Bind to LocalService
		Intent intent = new Intent(this, LocalService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Set right after the bind request; unbindLocalService clears it, so a second unbind call
		// does nothing.
		bound = true;
	}

	void unbindLocalService() {
		// Unbind from the service
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			LocalService.LocalBinder binder = (LocalService.LocalBinder) iBinder;
			// The cast holds because onBind returns this service's LocalBinder.
			service = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the connection drops; a later reconnect sets it again through
			// onServiceConnected.
			service = null;
		}
	};

	private LoadingDialog getLoadingDialog() {
		// Created lazily on first use, then reused, so the spinner style and message are set only
		// once.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.net_res_loading);
		}
		return progressDialog;
	}
}
