package com.teltano.loochadroid.live.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The live home with its four tab pages and the upload ring on the camera button.
 */
public interface CampusLiveMainView extends IViewDataLoading {
    void refreshTab();

    void updateUploadStatus(int status, int percent);
}
