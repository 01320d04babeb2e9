/*
 * Rotate-and-crop edit screen that closes its activity on cancel and saves the result as a
 * timestamped .png file in the app temp directory. The image is written by BitmapHelper's PNG save
 * when the temp source is a GIF, otherwise by NativeUtil with BitmapHelper.saveBitmap as fallback;
 * then EXIF metadata is copied and the hub shows success or failure.
 */
package com.teltano.loochadroid.fragment;

import java.io.File;

import net.bither.util.NativeUtil;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.image.ExifHelper;
import org.lasque.tusdk.core.view.widget.TuSdkNavigatorBar;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.modules.components.ComponentErrorType;

public class TurnAndCutFragment extends TuEditTurnAndCutFragment {

	/**
	 * Resolves the layout by resource name through TuSdkContext, so callers can get the id without
	 * an instance.
	 */
	public static int getLayoutId(){
		return TuSdkContext.getLayoutResId("layout_tusdk_edit_and_cut_fragment");
	}

	@Override
	public void navigatorBarCancelAction(TuSdkNavigatorBar.NavigatorBarButtonInterface button) {
		// Finishes the whole activity rather than returning to a previous fragment.
		getActivity().finish();
	}

	@Override
	protected void saveToTemp(TuSdkResult result) {
		if (result == null || result.image == null)
			return;

		if (!canSave(result)) return;
		hubStatus(TuSdkContext.getString("lsq_save_saveToTemp"));

		result.imageFile = new File(TuSdk.getAppTempPath(), String.format("captureImage_%s.png", StringHelper.timeStampString()));
		// The extension check is case-insensitive, so .GIF also matches; a null temp file takes
		// the native branch.
		if(getTempFilePath()!=null&&getTempFilePath().getAbsolutePath().toLowerCase().endsWith(".gif")){
			BitmapHelper.saveBitmapAsPNG(result.imageFile, result.image, getOutputCompress());
		}else{
			try {
				NativeUtil.a(result.image,result.imageFile.getAbsolutePath());
			} catch (Throwable e) {
				e.printStackTrace();
				BitmapHelper.saveBitmap(result.imageFile, result.image, getOutputCompress());
			}
		}
		// 清空内存
		result.image = null;

		// File existence is the only success check, whichever writer ran.
		if (!result.imageFile.exists()) {
			hubError(TuSdkContext.getString("lsq_save_saveToTemp_failed"));
			return;
		} else {
			ExifHelper.writeExifInterface(result.metadata, result.imageFile);
			hubSuccess(TuSdkContext.getString("lsq_save_saveToTemp_completed"));
		}
	}

	/**
	 * Checks whether the file can be saved, reporting the error otherwise.
	 *
	 * @param result
	 */
	private boolean canSave(TuSdkResult result) {
		ComponentErrorType errorType = canSaveFile();
		if (errorType == null) return true;

		notifyError(result, errorType);

		return false;
	}
}
