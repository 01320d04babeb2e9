package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.mvp.view.IView;

import java.util.List;

/**
 * Shows the banners of a school station.
 */
public interface BannerListView extends IView {
    void showBanners(List<BannerInfo> banners, boolean append);
}
