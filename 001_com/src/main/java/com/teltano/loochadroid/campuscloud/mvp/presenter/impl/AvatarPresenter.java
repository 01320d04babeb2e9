/*
 * Lets the user pick a new avatar image, shows it, and saves it to the user's own profile.
 * pickAvatar opens the picker only when a profile is loaded. onActivityResult then takes the first
 * picked file's local path for both avatar fields and passes the updated profile to UploadManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.base.AvatarEditPresenter;

import java.util.ArrayList;

public class AvatarPresenter extends AvatarEditPresenter {
	@Override
	public void pickAvatar(int sourceId) {
		if (profile != null) {
				// request code 37 is handled in onActivityResult
				MediaPicker.openImageSelectAspect((Activity) getContext(), 1, 1, 1, 37);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK && requestCode==37) {
			ArrayList<CacheFile> files=(	ArrayList<CacheFile>)data.getSerializableExtra("_result_file_list");
			// A missing or empty file list leaves the profile unchanged.
			if (files!=null&&!files.isEmpty()){
				String filePath = files.get(0).localPath;
				getView().showMedia(filePath, null, null, false);
				CacheStudent cacheStudent = CampusSettings.getSelfProfile();
				cacheStudent.avatar=filePath;
				cacheStudent.savatar=filePath;
				UploadManager.getInstance().updateMessage(cacheStudent,null);
			}
		}
	}
}
