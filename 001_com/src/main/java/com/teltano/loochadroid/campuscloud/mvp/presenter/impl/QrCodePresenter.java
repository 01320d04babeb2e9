/*
 * Presenter for the user's own QR code screen, which sets the profile on a StudentAvatarView and
 * loads a bitmap from the path that StudentService returns for the logged-in user id. saveQrCode
 * writes that bitmap as a JPEG into the photo directory. shareQrCode draws a caption onto a copy
 * of the bitmap, saves it as a PNG and opens a share dialog with that file. Either share-result
 * callback deletes the saved file, and onDestroy recycles the bitmap. Activity results go to the
 * Tencent SDK so that the dialog's QQ share listener gets its callback.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyQrCodePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentAvatarView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.io.File;

public class QrCodePresenter extends BasePresenter2<StudentAvatarView>
		implements ShareCallback,MyQrCodePresenter<StudentAvatarView> {

	private static final String TAG = QrCodePresenter.class.getSimpleName();

	/**
	 * Decoded in initUIData and used by both save and share; it stays null when no path is given
	 * or the file cannot be decoded, and both actions check for that.
	 */
	private Bitmap qrBitmap = null;
	/**
	 * Path of the PNG written by shareQrCode; cleared by deleteSharedFile once a share result
	 * arrives.
	 */
	private String savedFilePath = null;
	/**
	 * Kept as a field so that onActivityResult can reach its QQ share listener.
	 */
	private ShareDialogNew shareDialog;

	@Override
	public void initUIData() {
		super.initUIData();
        CacheStudent student = CampusSettings.getSelfProfile();
		getView().setStudent(student);
		String avatarPath = ProcessorFactory.getProcessor(StudentService.class)
				.formatStudentName(LoochaCookie.getLoochaUserId());
		if (!TextUtils.isEmpty(avatarPath)) {
			// BitmapFactory.decodeFile returns null for an unreadable file, so the view may
			// receive a null avatar.
			qrBitmap = BitmapFactory.decodeFile(avatarPath);
			getView().setAvatar(qrBitmap);
		}
	}

	@Override
	public void saveQrCode() {
		if (FileUtils.hasStorage(true)) {
			if(qrBitmap != null) {
				// Named after the login user's name, so a user named "abc" gets "qrcode_abc.jpg";
				// a name already ending in ".jpg" gets no second suffix.
				String fileName = "qrcode_" + LoochaCookie.getLoginUser().name;
				if (!fileName.endsWith(".jpg")) {
					fileName += ".jpg";
				}
				// JPEG at quality 80, written into LoochaCookie.photoDir; the returned path is
				// shown in the toast.
				String imagePath = BitmapUtils.saveBitmapToFile(new File(LoochaCookie.photoDir, fileName), qrBitmap, 80,
						Bitmap.CompressFormat.JPEG, false);
				ToastHelper.showTextToast(getContext(), getContext().getString(R.string.qrcode_saved_in_path, imagePath), Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(getContext(), R.string.qrcode_not_exist, Toast.LENGTH_SHORT);
			}
		} else {
			ToastHelper.showToast(getContext(), R.string.no_sdcard_or_unmounted, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void openScanner() {
		Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
		CampusActivityManager.launchIntent(getContext(), intent);
		// The current activity is finished, so the scanner takes the place of this screen.
		getContext().finish();
	}

	@Override
	public void shareQrCode() {
		if (FileUtils.hasStorage(true)) {
			if(qrBitmap != null) {
				String fileName = "qrcode_" + LoochaCookie.getLoochaUserId();
				if (!fileName.endsWith(".png")) {
					fileName += ".png";
				}

				// A mutable copy is needed because a Canvas can only draw onto a mutable bitmap,
				// and this leaves qrBitmap itself unchanged.
				Bitmap fileBitmap = qrBitmap.copy(Bitmap.Config.RGB_565, true);
				if(fileBitmap!=null) {
					Canvas canvas = new Canvas(fileBitmap);
					String shareText = LoochaApplication.getInstance().getString(R.string.weichat_qrcode_share_text);

					// caption centred near the bottom edge
					float x = canvas.getWidth()/2;
					float y = canvas.getHeight() - 10;

					Paint paint =new Paint();
					paint.setColor(Color.BLACK);
					paint.setAntiAlias(true);
					paint.setTextSize(20);
					paint.setTextAlign(Paint.Align.CENTER);

					canvas.drawText(shareText, x, y, paint);
					canvas.drawBitmap(fileBitmap, 0, 0, paint);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					savedFilePath = BitmapUtils.saveBitmap(fileName, fileBitmap, true);
				}
				shareDialog = ShareDialogFactory
						.createShareDialogNew(getContext(),
								200, this);
				shareDialog.hideCopyOption();
				shareDialog.setShareType(2);
				shareDialog.show();
				// The receivers are set after show(), and the list holds only the saved PNG path.
				shareDialog.setReceivers(new String[] { savedFilePath });
			}
		} else {
			ToastHelper.showToast(getContext(), R.string.no_sdcard_cannot_share_qr_code,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onShareResult(String receiver, Object param) {
		// Both share-result overloads remove the temporary PNG. Because the path is reset to null,
		// a second callback does nothing.
		deleteSharedFile();
	}

	private void deleteSharedFile() {
		if (savedFilePath != null) {
			File f = new File(savedFilePath);
			if (f.exists()) {
				f.delete();
			}
			savedFilePath = null;
		}
	}

	@Override
	public void onShareResult(String receiver, int code) {
		deleteSharedFile();
	}

	@Override
	public void onDestroy() {
		// The isRecycled check stops a bitmap that was already recycled from being recycled twice.
		if(qrBitmap != null && !qrBitmap.isRecycled()){
			qrBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(shareDialog!=null&&shareDialog.getQqShare()!=null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
	}
}
