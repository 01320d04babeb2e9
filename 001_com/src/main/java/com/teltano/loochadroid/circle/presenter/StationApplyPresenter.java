package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.view.StationApplyView;
import com.teltano.loochadroid.model.server.StationApplyInfo;
import com.teltano.mvp.presenter.Presenter;

import java.util.ArrayList;

/**
 * Applies to manage a school station.
 */
public interface StationApplyPresenter<V extends StationApplyView> extends Presenter<V> {
    void submitApply(StationApplyInfo applyInfo, ArrayList<CacheFile> files);

    void onViewClick(int viewId);
}
