package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.mvp.view.IView;

import java.util.List;

/**
 * A waterfall with an ad strip on top.
 */
public interface AdWaterFallView extends IView {

    /**
     * Shows or hides the ad strip (and the menu button with it).
     */
    void setAdViewVisiable(boolean isVisiable);

    /**
     * @param data the ads to show; an empty list keeps the ones shown
     */
    void setAdvertise(List<Advertise> data);
}
