/*
 * List-loading presenter that adds showing a Gift, sending by user name, and a boolean canSendGift
 * check.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.campus.Gift;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface GiftPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {
    public void showGift(Gift passport);

    public void sendGift(String userName);

    /**
     * Returns a boolean that callers can test before calling sendGift.
     */
    public boolean canSendGift();
}
