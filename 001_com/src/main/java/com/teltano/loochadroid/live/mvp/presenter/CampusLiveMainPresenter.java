package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Presenter of the live home: the camera button and the end of an upload.
 */
public interface CampusLiveMainPresenter<V extends IView> extends IViewPresenter<V> {
    void onCameraClick();

    void onUploadComplete();
}
