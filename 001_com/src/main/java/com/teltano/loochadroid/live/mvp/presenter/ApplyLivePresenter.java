package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.live.mvp.view.ApplyLiveView;
import com.teltano.mvp.presenter.IViewPresenter;

import java.util.ArrayList;

/**
 * Sends an application to go live, with the photos and the video the view collected.
 */
public interface ApplyLivePresenter<V extends ApplyLiveView> extends IViewPresenter<V> {

    void submitApplication(ArrayList<CacheFile> identifyPhotos, ArrayList<CacheFile> personalPhotos);

    void chooseVideo();

    void previewVideo();

    void clearVideo();
}
