package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

/**
 * The live application form: two photo pickers (identity and personal) and one video.
 */
public interface ApplyLiveView extends IViewDataLoading {

    void showVideo(CacheFile file);

    /**
     * Hides the video and shows the apply controls again.
     */
    void showVideoApply();

    void showFiles(List<CacheFile> identifyFiles, List<CacheFile> personalFiles);

    List<CacheFile> getIdentifyFiles();

    List<CacheFile> getPersonalFiles();

    /**
     * The presenter of the picker whose add button was pressed, or null.
     */
    IPresenter getPickerPresenter();
}
