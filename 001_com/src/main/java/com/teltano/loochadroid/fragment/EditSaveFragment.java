/*
 * Edit screen that, on a cancel click, either finishes the activity or pops the back stack
 * depending on a flag, and saves the edited image as a timestamped JPEG in the app temp directory,
 * writes its metadata as EXIF and reports progress, success or failure through the hub.
 */
package com.teltano.loochadroid.fragment;

import android.view.View;

import java.io.File;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.image.ExifHelper;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditFragment;
import org.lasque.tusdk.modules.components.ComponentErrorType;

public class EditSaveFragment extends TuEditFragment {
	@Override
	protected void dispatcherViewClick(View v) {
		super.dispatcherViewClick(v);
		// Runs after the base click handling; finishActivityOnCancel, false by default, chooses
		// closing the whole activity over returning to the previous fragment.
		if(equalViewIds(getCancelButton(),v)){
			if(finishActivityOnCancel){
				getActivity().finish();
			}else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	protected void saveToTemp(TuSdkResult result) {
		if (result == null || result.image == null)
			return;

		// A non-null error from canSaveFile is reported and stops the save before any file is
		// written.
		if (!canSave(result)) return;
		hubStatus(TuSdkContext.getString("lsq_save_saveToTemp"));

		result.imageFile = new File(TuSdk.getAppTempPath(), String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
		BitmapHelper.saveBitmap(result.imageFile, result.image, getOutputCompress());
		// 清空内存
		result.image = null;
		// Single-pass loop: the break skips to the failure message when the written file does not
		// exist, otherwise EXIF is written and the method returns with success.
		do {

			if (!result.imageFile.exists()) break;
			
			ExifHelper.writeExifInterface(result.metadata, result.imageFile);

			hubSuccess(TuSdkContext.getString("lsq_save_saveToTemp_completed"));
			return;
		} while (false);
		
		hubError(TuSdkContext.getString("lsq_save_saveToTemp_failed"));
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
	/**
	 * Package-visible so code in this package can set it before the fragment is shown.
	 */
	boolean finishActivityOnCancel=false;
}
