package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.presenter.WaterFallPresenter;
import com.teltano.loochadroid.college.mvp.view.AdWaterFallView;
import com.teltano.mvp.presenter.IPresenter;

/**
 * The presenter of a waterfall with an ad strip on top.
 */
public interface AdWaterFallPresenter<V extends AdWaterFallView> extends WaterFallPresenter<V> {

    /**
     * Runs the ad strip's presenter with this one.
     */
    void attachAdPresenter(IPresenter adPresenter);

    void refresh();

    /**
     * The side panel over the waterfall was opened.
     */
    void onPanelOpened();

    void onPanelClosed();
}
