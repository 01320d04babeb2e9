package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.BannerManageView;
import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * The banner list of a school station: title actions and deleting a banner after a confirmation.
 */
public interface BannerManagePresenter<V extends BannerManageView> extends ListPresenter<V> {
    void onViewClick(int viewId);

    void confirmDelete(BannerInfo banner);
}
