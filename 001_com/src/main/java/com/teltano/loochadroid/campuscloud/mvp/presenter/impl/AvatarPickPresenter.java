/*
 * Lets the user pick one image as the profile avatar and applies it locally. openFilePicker opens
 * the media picker with request code 37. onActivityResult handles that same code: it shows the
 * first returned file, writes the file's local path into the cached self profile and hands the
 * profile to UploadManager.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.content.BaseAvatarPresenter;

import java.util.ArrayList;

public class AvatarPickPresenter extends BaseAvatarPresenter {

    @Override
    public void openFilePicker(int type) {
        if (getView() != null) {
            // The last argument is the request code, and onActivityResult only reacts to 37, so
            // both places must change together.
            MediaPicker.openImageSelectAspect(getContext(), 1, 1, 1, 37);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 37:
                    // Only the first file is used, and a null or empty list leaves both the view
                    // and the profile unchanged.
                    ArrayList<CacheFile> resultList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    if (resultList != null && !resultList.isEmpty()) {
                        CacheFile cacheFile = resultList.get(0);
                        String url = cacheFile.localPath;
                        getView().showMedia(url, null, null, false);
                        CacheStudent profile = CampusSettings.getSelfProfile();
                        // Both avatar fields get the same local path before the profile is handed
                        // to UploadManager.updateMessage.
                        profile.avatar = url;
                        profile.savatar = url;
                        UploadManager.getInstance().updateMessage(profile, null);
                    }
                    break;
            }
        }
    }

}
