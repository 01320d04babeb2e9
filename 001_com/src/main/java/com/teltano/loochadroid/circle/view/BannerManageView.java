package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The banner list of a school station, with its empty state.
 */
public interface BannerManageView extends ListLoadingView {
    void updateList(List<BannerInfo> banners, boolean append);

    int getBannerCount();

    void removeBanner(BannerInfo bannerInfo);

    void setNoBannerVisible(boolean visible);
}
